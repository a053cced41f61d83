// Stand-in for the UC NGA ad SDK (cn.sirius.nga, not served by any registry): the base of the ad request properties.
package cn.sirius.nga.properties;

import android.app.Activity;

public abstract class NGAProperties {
    private final Activity activity;
    private final String appId;
    private final String posId;
    private NGAdListener listener;

    protected NGAProperties(Activity activity, String appId, String posId) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getAppId() {
        return appId;
    }

    public String getPosId() {
        return posId;
    }

    public NGAdListener getListener() {
        return listener;
    }

    protected void setAdListener(NGAdListener listener) {
        this.listener = listener;
    }
}
