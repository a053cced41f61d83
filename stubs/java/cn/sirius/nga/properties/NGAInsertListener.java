// Stand-in for the UC NGA ad SDK (cn.sirius.nga, not served by any registry): the interstitial ad listener.
package cn.sirius.nga.properties;

public interface NGAInsertListener extends NGAdListener {
}
