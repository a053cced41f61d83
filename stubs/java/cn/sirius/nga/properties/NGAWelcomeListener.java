// Stand-in for the UC NGA ad SDK (cn.sirius.nga, not served by any registry): the splash (welcome) ad listener.
package cn.sirius.nga.properties;

public interface NGAWelcomeListener extends NGAdListener {
    void onTimeTickAd(long millisUntilFinished);
}
