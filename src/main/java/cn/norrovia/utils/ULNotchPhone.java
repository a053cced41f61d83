/*
 * Reads the display cutout safe insets of an activity's window on Android 9+. Any missing piece
 * along the way (activity, window, decor view, insets, cutout) or an older OS returns all zeros.
 */
package cn.norrovia.utils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import cn.norrovia.core.ULLog;

/**
 * 刘海屏安全区域
 */
public class ULNotchPhone {

    private static final String TAG = "ULNotchPhone";

    /**
     * @return {top, left, bottom, right},没有刘海时全为0
     */
    public static int[] getNotchSize(Activity activity) {
        int[] size = new int[]{0, 0, 0, 0};
        // DisplayCutout 需要 API 28
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return size;
        }
        try {
            if (activity.getWindow() == null) {
                return size;
            }
            View decorView = activity.getWindow().getDecorView();
            if (decorView == null) {
                return size;
            }
            // getRootWindowInsets is null until the view is attached to a window, so calls made
            // that early return zeros.
            WindowInsets insets = decorView.getRootWindowInsets();
            if (insets == null) {
                return size;
            }
            DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout == null) {
                return size;
            }
            // Filled in the documented order: top, left, bottom, right.
            size[0] = cutout.getSafeInsetTop();
            size[1] = cutout.getSafeInsetLeft();
            size[2] = cutout.getSafeInsetBottom();
            size[3] = cutout.getSafeInsetRight();
        } catch (Exception e) {
            ULLog.e(TAG, "getNotchSize failed:" + e);
        }
        return size;
    }
}
