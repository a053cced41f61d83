/*
 * Static helpers grouped in one class. The lenient JSON getters return the default when a value is
 * absent or of the wrong type. Other helpers look values up in cop first and then in config, merge
 * or copy JSON, pick a random piece of a string, and query device, app and network state. Failing
 * queries return "" or false instead of throwing.
 */
package cn.norrovia.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.norrovia.core.ULConfig;
import cn.norrovia.core.ULCop;
import cn.norrovia.core.ULLog;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.File;
import java.util.Random;

/**
 * 通用工具
 */
public class ULTool {

    private static final String TAG = "ULTool";

    /**
     * 取json中的字符串值,非字符串的值取其文本,取不到返回默认值
     */
    public static String GetJsonVal(JsonObject jsonObject, String key, String def) {
        // Example with {"a":"x","b":3,"c":true,"d":null}: "a" gives "x", "b" gives "3", "c" gives
        // "true", and "d" or a missing key gives def. An object or array value gives its JSON
        // text.
        if (jsonObject == null || key == null) {
            return def;
        }
        JsonValue value = jsonObject.get(key);
        if (value == null || value.isNull()) {
            return def;
        }
        if (value.isString()) {
            return value.asString();
        }
        return value.toString();
    }

    public static boolean GetJsonValBoolean(JsonObject jsonObject, String key, boolean def) {
        if (jsonObject == null || key == null) {
            return def;
        }
        JsonValue value = jsonObject.get(key);
        // JSON null is neither boolean nor string, so it ends at def.
        if (value == null) {
            return def;
        }
        if (value.isBoolean()) {
            return value.asBoolean();
        }
        if (value.isString()) {
            String s = value.asString();
            // Only exact lowercase text matches, so "TRUE" or "1" gives def.
            if ("true".equals(s)) {
                return true;
            }
            if ("false".equals(s)) {
                return false;
            }
        }
        return def;
    }

    public static int GetJsonValInt(JsonObject jsonObject, String key, int def) {
        if (jsonObject == null || key == null) {
            return def;
        }
        JsonValue value = jsonObject.get(key);
        if (value == null) {
            return def;
        }
        try {
            // Example: 42 and " 42 " give 42. 3.5, "abc" or a number beyond int range throw, are
            // caught and logged, and give def.
            if (value.isNumber()) {
                return value.asInt();
            }
            if (value.isString()) {
                return Integer.parseInt(value.asString().trim());
            }
        } catch (Exception e) {
            ULLog.e(TAG, "GetJsonValInt: " + key + " is not int");
        }
        return def;
    }

    /**
     * 取json对象,值也可以是json对象的字符串
     */
    public static JsonObject GetJsonValObject(JsonObject jsonObject, String key, JsonObject def) {
        if (jsonObject == null || key == null) {
            return def;
        }
        JsonValue value = jsonObject.get(key);
        if (value == null) {
            return def;
        }
        if (value.isObject()) {
            return value.asObject();
        }
        // A string that holds object text, such as "{\"k\":1}", is parsed. Array text or invalid
        // JSON fails the parse and gives def.
        if (value.isString()) {
            try {
                return JsonObject.readFrom(value.asString());
            } catch (Exception e) {
                ULLog.e(TAG, "GetJsonValObject: " + key + " is not json object");
            }
        }
        return def;
    }

    /**
     * 先取cop值,没有再取cConfig.json,都没有返回默认值
     */
    public static String getCopOrConfigString(int copIdx, String def) {
        // Any non-null cop value wins, even an empty string.
        String copValue = ULCop.getCopStringByIdx(copIdx);
        if (copValue != null) {
            return copValue;
        }
        // Without a cop value, the first name in this index's COP_ACCESS_KEY entry is looked up in
        // config.
        String configKey = getConfigKey(copIdx);
        if (configKey == null) {
            return def;
        }
        return GetJsonVal(ULConfig.getConfigJsonObject(), configKey, def);
    }

    public static String getCopOrConfigString(String key, String def) {
        // GetJsonVal with a null default makes a missing or JSON-null cop key fall through to
        // config.
        String copValue = GetJsonVal(ULCop.getCopJsonObject(), key, null);
        if (copValue != null) {
            return copValue;
        }
        return GetJsonVal(ULConfig.getConfigJsonObject(), key, def);
    }

    public static boolean getCopOrConfigBoolean(int copIdx, boolean def) {
        String copValue = ULCop.getCopStringByIdx(copIdx);
        if (copValue != null) {
            // Boolean.parseBoolean is true only for "true" in any letter case. "1" or "yes" gives
            // false, not def, unlike the config branch, where other strings give def.
            return Boolean.parseBoolean(copValue);
        }
        String configKey = getConfigKey(copIdx);
        if (configKey == null) {
            return def;
        }
        return GetJsonValBoolean(ULConfig.getConfigJsonObject(), configKey, def);
    }

    // cop下标对应的cConfig.json的key
    private static String getConfigKey(int copIdx) {
        // An index outside COP_ACCESS_KEY, or an empty entry, gives null, so callers return their
        // default.
        if (copIdx < 0 || copIdx >= ULCop.COP_ACCESS_KEY.length) {
            return null;
        }
        String[] keys = ULCop.COP_ACCESS_KEY[copIdx];
        if (keys == null || keys.length == 0) {
            return null;
        }
        return keys[0];
    }

    /**
     * 合并json,返回新对象;override为true时second的值覆盖first
     */
    public static JsonObject mergeJson(JsonObject first, JsonObject second, boolean override) {
        // Values are set as they are, so nested objects and arrays in the result are shared with
        // the inputs, not copied.
        JsonObject result = new JsonObject();
        if (first != null) {
            for (JsonObject.Member member : first) {
                result.set(member.getName(), member.getValue());
            }
        }
        if (second != null) {
            for (JsonObject.Member member : second) {
                // Example: first {"a":1}, second {"a":2,"b":3}. With override it gives
                // {"a":2,"b":3}; without it gives {"a":1,"b":3}. A key holding JSON null in first
                // counts as present and is kept when override is false.
                if (override || result.get(member.getName()) == null) {
                    result.set(member.getName(), member.getValue());
                }
            }
        }
        return result;
    }

    /**
     * 复制请求参数(回调给游戏的数据在副本上添加字段),不是json对象时新建
     */
    public static JsonObject copyJsonObject(JsonValue value) {
        if (value == null || !value.isObject()) {
            return new JsonObject();
        }
        // Serializing and reparsing makes a deep copy, so fields added to the result never reach
        // the original. Arrays, strings and null give an empty object.
        return JsonObject.readFrom(value.toString());
    }

    /**
     * Varargs packs the arguments into a new array, which is returned as is.
     */
    public static String[] getStrArray(String... strings) {
        return strings;
    }

    /**
     * 按分隔符拆分后随机取一个
     */
    public static String getRandomParamBySplit(String param, String regex) {
        if (param == null) {
            return "";
        }
        // regex is a regular expression, so "|" must be passed as "\\|". Example: "a,b,c" with ","
        // returns one of three pieces. ",,," yields no pieces, since trailing empty strings are
        // dropped, and returns "". An empty param yields [""], which also returns "".
        String[] params = param.split(regex);
        if (params.length == 0) {
            return "";
        }
        // A new Random is created on each call; every piece has equal chance.
        return params[new Random().nextInt(params.length)];
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Only a connected active network counts; one still connecting gives false.
            return info != null && info.isConnected();
        } catch (Exception e) {
            ULLog.e(TAG, "isNetworkAvailable: " + e);
            return false;
        }
    }

    public static void showToast(Context context, String title, String text) {
        // Example: title "Hi" and text "Body" show "Hi\nBody". A null or empty title shows only
        // the text.
        String msg = TextUtils.isEmpty(title) ? text : title + "\n" + text;
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 应用版本名
     */
    public static String getVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A package without versionName gives "".
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            ULLog.e(TAG, "getVersion: " + e);
            return "";
        }
    }

    public static String getExternalStoragePath() {
        try {
            File dir = Environment.getExternalStorageDirectory();
            // A null directory gives "", and any exception does too, without logging.
            return dir == null ? "" : dir.getAbsolutePath();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getIMSI(Context context) {
        try {
            // Telephony reads throw SecurityException without the needed permission. That is
            // caught and gives "", and a null from the system becomes "" through nonNull.
            return nonNull(getTelephonyManager(context).getSubscriberId());
        } catch (Exception e) {
            ULLog.e(TAG, "getIMSI: " + e);
            return "";
        }
    }

    public static String getSimSerialNumber(Context context) {
        try {
            return nonNull(getTelephonyManager(context).getSimSerialNumber());
        } catch (Exception e) {
            ULLog.e(TAG, "getSimSerialNumber: " + e);
            return "";
        }
    }

    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = getTelephonyManager(context);
            // API 26+ uses getImei; older versions use getDeviceId.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return nonNull(tm.getImei());
            }
            return nonNull(tm.getDeviceId());
        } catch (Exception e) {
            ULLog.e(TAG, "getIMEI: " + e);
            return "";
        }
    }

    /**
     * 运营商名称
     */
    public static String getProvidersName(Context context) {
        try {
            return nonNull(getTelephonyManager(context).getSimOperatorName());
        } catch (Exception e) {
            ULLog.e(TAG, "getProvidersName: " + e);
            return "";
        }
    }

    public static String getApplicationName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // Returns the app's label as the user sees it. Lookup failures give "".
            CharSequence label = pm.getApplicationLabel(context.getApplicationInfo());
            return label == null ? "" : label.toString();
        } catch (Exception e) {
            ULLog.e(TAG, "getApplicationName: " + e);
            return "";
        }
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
