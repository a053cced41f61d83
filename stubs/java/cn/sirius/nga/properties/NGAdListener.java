// Stand-in for the UC NGA ad SDK (cn.sirius.nga, not served by any registry): the base ad listener.
package cn.sirius.nga.properties;

public interface NGAdListener {
    void onRequestAd();

    <T extends NGAdController> void onReadyAd(T controller);

    void onShowAd();

    void onCloseAd();

    void onErrorAd(int code, String message);

    void onClickAd();
}
