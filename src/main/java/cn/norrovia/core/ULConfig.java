package cn.norrovia.core;

import android.content.Context;

import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import java.io.InputStreamReader;

/**
 * Static config read from the cConfig.json asset. The module list and sdk version are cached on
 * first read, so initConfigInfo must run before either getter.
 */
public class ULConfig {

    public static final String NORROVIA_VERSION = "v0.0.1_alpha";

    public static final String MODULE_DEFAULT_LIST = "ULAccountTask,ULCdk,ULDefaultModule";

    public static final String MODULE_CHECK_CLASS_PACKAGE = "cn.norrovia.module.modulecheck.";
    public static final String MODULE_CHECK_NAME_PREFIX = "MC";
    public static final String MODULE_APPLICATION_CLASS_PACKAGE = "cn.norrovia.module.application.";
    public static final String MODULE_APPLICATION_NAME_PREFIX = "Application";
    public static final String MODULE_SDK_CLASS_PACKAGE = "cn.norrovia.module.sdk.";

    private static String TAG = "ULConfig";

    private static String CONFIG_INFO_FILENAME = "cConfig.json";
    private static String configInfoString = "";
    private static JsonObject configInfoJsonObject = null;

    private static String[] moduleList = null;
    private static String sdkVersion = null;

    public static JsonObject getConfigJsonObject()
    {
        return configInfoJsonObject;
    }

    public static void initConfigInfo(Context context)
    {
        // On any read or parse failure the config object stays null and the failure is only
        // logged.
        try (InputStreamReader inputReader = new InputStreamReader( context.getResources().getAssets().open(CONFIG_INFO_FILENAME), "UTF-8" )) {
            configInfoJsonObject = JsonObject.readFrom(inputReader);
        } catch (Exception e) {
            e.printStackTrace();
            ULLog.e(TAG, "getConfigInfo: Read File Failed!");
        }
    }

    public static String[] getModuleList() {
        if (moduleList == null) {
            String moduleListString = ULTool.GetJsonVal(configInfoJsonObject, "module_list", "");

            // Drops the first seven characters and appends the default modules. For example,
            // "1234567A,B" gives A, B, ULAccountTask, ULCdk, ULDefaultModule. Six characters or
            // fewer yields an empty list, without the defaults.
            if (moduleListString.length() > 6) {
                moduleListString = moduleListString.substring(7, moduleListString.length());
                moduleListString += "," + MODULE_DEFAULT_LIST;
                moduleList = moduleListString.split(",");
            } else {
                ULLog.e(TAG, "出包列表中只有common模块");
                moduleList = new String[0];
            }
        }

        return moduleList;
    }

    public static String getSdkVersion() {
        if (sdkVersion == null) {
            // A missing key gives the text "null", not a null reference, so the cache is filled
            // after one call.
            sdkVersion = ULTool.GetJsonVal(configInfoJsonObject, "sdkVersion", "null");
        }

        return sdkVersion;
    }

}
