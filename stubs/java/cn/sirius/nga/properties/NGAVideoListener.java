// Stand-in for the UC NGA ad SDK (cn.sirius.nga, not served by any registry): the video ad listener.
package cn.sirius.nga.properties;

public interface NGAVideoListener extends NGAdListener {
    void onCompletedAd();
}
