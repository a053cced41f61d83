// Stand-in for the UC NGA ad SDK (cn.sirius.nga, not served by any registry): the controller of a loaded video ad.
package cn.sirius.nga.properties;

public interface NGAVideoController extends NGAdController {
    void showAd();

    void destroyAd();
}
