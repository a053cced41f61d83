// Stand-in for the UC NGA ad SDK (cn.sirius.nga, not served by any registry): the interstitial ad request.
package cn.sirius.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

public class NGAInsertProperties extends NGAProperties {
    public NGAInsertProperties(Activity activity, String appId, String posId, ViewGroup container) {
        super(posId);
    }

    public void setListener(NGAInsertListener listener) {
        setAdListener(listener);
    }
}
