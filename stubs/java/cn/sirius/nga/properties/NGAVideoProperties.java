// Stand-in for the UC NGA ad SDK (cn.sirius.nga, not served by any registry): the video ad request.
package cn.sirius.nga.properties;

import android.app.Activity;

public class NGAVideoProperties extends NGAProperties {

    public NGAVideoProperties(Activity activity, String appId, String posId) {
        super(posId);
    }

    public void setListener(NGAVideoListener listener) {
        setAdListener(listener);
    }
}
