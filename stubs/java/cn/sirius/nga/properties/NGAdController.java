// Stand-in for the UC NGA ad SDK (cn.sirius.nga, not served by any registry): the base of the ad controllers.
package cn.sirius.nga.properties;

public interface NGAdController {
}
