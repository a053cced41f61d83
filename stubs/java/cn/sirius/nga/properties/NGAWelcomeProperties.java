// Stand-in for the UC NGA ad SDK (cn.sirius.nga, not served by any registry): the splash (welcome) ad request.
package cn.sirius.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

public class NGAWelcomeProperties extends NGAProperties {
    public NGAWelcomeProperties(Activity activity, String appId, String posId, ViewGroup container) {
        super(posId);
    }

    public void setListener(NGAWelcomeListener listener) {
        setAdListener(listener);
    }
}
