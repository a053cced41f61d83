/*
 * Resolves layout, view id and drawable resource ids by name within the app's own package.
 * Resources.getIdentifier returns 0 when no resource of that name and type exists.
 */
package cn.norrovia.utils;

import android.content.Context;

/**
 * 按名字获取应用包内的资源id
 */
public class CPResourceUtil {

    private static final String TAG = "CPResourceUtil";

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
