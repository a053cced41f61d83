/*
 * Thin wrappers over android.util.Log at the error, info and debug levels; String.valueOf turns a
 * null message into "null", and the one-argument e uses the fixed tag NorroVia.
 */
package cn.norrovia.core;

import android.util.Log;

/**
 * SDK日志输出
 */
public class ULLog {

    private static final String TAG = "NorroVia";

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
