/*
 * Returns a random UUID stored in private SharedPreferences. It is created on the first call and
 * reused after that, so it stays the same until the app data is cleared.
 */
package cn.norrovia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备标识:首次生成UUID并保存,同一次安装内不变
 */
public class ULGetDeviceId {

    private static final String TAG = "ULGetDeviceId";

    private static final String SP_NAME = "ul_device_id";
    private static final String KEY_UUID = "uuid";

    public static synchronized String getUserId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_UUID, "");
        // A missing or empty stored value triggers generation. The synchronized method keeps two
        // threads in one process from creating different ids. apply writes in the background, but
        // later reads through this SharedPreferences already see the new value.
        if ("".equals(id)) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(KEY_UUID, id).apply();
        }
        return id;
    }
}
