// Stand-in for the UC NGA ad SDK (cn.sirius.nga, not served by any registry): the controller of a loaded interstitial ad.
package cn.sirius.nga.properties;

public interface NGAInsertController extends NGAdController {
    void showAd();

    void cancelAd();

    void closeAd();
}
