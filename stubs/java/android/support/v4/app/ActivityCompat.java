// Stand-in for Google's support library ActivityCompat (com.android.support:support-compat, not served by Maven Central): over the platform Activity calls.
package android.support.v4.app;

import android.app.Activity;
import android.os.Build;

public class ActivityCompat {
    protected ActivityCompat() {
    }

    /**
     * Below API 23 this sends no onRequestPermissionsResult, unlike support-compat.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // API 23 以下安装时已授权
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }
}
