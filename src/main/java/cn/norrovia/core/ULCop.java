/*
 * Fetches a remote "cop" configuration JSON once at startup and serves typed lookups from it.
 * initCopInfo reads the local config through ULConfig, builds a GET URL carrying game, channel and
 * version ids, the app's signing MD5 and device identifiers, then runs the request on a new
 * thread. The response is stored through setCopJsonObject, and each outcome (no network, null
 * body, parse failure, request error, success) is reported through ULAccountTask.postData. Callers
 * read settings by an integer index into COP_ACCESS_KEY through getCopString, getCopBoolean,
 * getCopInt and getCopIntRange, which return the caller's default until data arrives or when a key
 * is absent or malformed.
 */
package cn.norrovia.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import cn.norrovia.account.ULAccountType;
import cn.norrovia.core.myinterface.ULIOkgo;
import cn.norrovia.module.sdk.ULAccountTask;
import cn.norrovia.utils.ULGetSign;
import cn.norrovia.utils.ULOkgoUtils;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Response;

public class ULCop {

    /**
     * Hands out consecutive indices 0 to 27 in declaration order; each constant's index must match
     * the row at the same position in COP_ACCESS_KEY, so a new constant needs a new row in the
     * same place.
     */
    private static int _ADD_IDX = 0x0;

    public static final int ADV_NATIVE_RESPONSE_CACHE_TIMEOUT = _ADD_IDX++;
    public static final int ADV_OPPO_INTER_REQUEST_CD = _ADD_IDX++;
    public static final int ADV_SHOW_SPLASH_LIST = _ADD_IDX++;
    public static final int ADV_SHOW_INTER_LIST = _ADD_IDX++;
    public static final int ADV_SHOW_VIDEO_LIST = _ADD_IDX++;
    public static final int ADV_SHOW_BANNER_LIST = _ADD_IDX++;
    public static final int ADV_SHOW_URL_LIST = _ADD_IDX++;
    public static final int ADV_SHOW_EMBEDDED_LIST = _ADD_IDX++;
    public static final int SDK_MORE_GAME = _ADD_IDX++;
    public static final int UL_MORE_GAME_URL = _ADD_IDX++;
    public static final int WEB_VIEW_PORTRAIT = _ADD_IDX++;
    public static final int PAY_PRIORITY_OPERATOR = _ADD_IDX++;
    public static final int PAY_PRIORITY_CHANNEL = _ADD_IDX++;
    public static final int EXIT_PRIORITY_OPERATOR = _ADD_IDX++;
    public static final int EXIT_PRIORITY_CHANNEL = _ADD_IDX++;
    public static final int CLOSE_SPLASH = _ADD_IDX++;
    public static final int ACCOUNT_LOOP_TIMEOUT = _ADD_IDX++;
    public static final int OPEN_ACCOUNT_SYSTEM = _ADD_IDX++;
    public static final int CLOSE_TIMEOUT_SYSTEM = _ADD_IDX++;
    public static final int ADV_REQUEST_TIMEOUT = _ADD_IDX++;
    public static final int CLOSE_PAY_LIMIT = _ADD_IDX++;
    public static final int PAY_BY_DAY_LIMIT = _ADD_IDX++;
    public static final int REQUEST_PAY_CD = _ADD_IDX++;
    public static final int CLOSE_PAY_CD_SYSTEM = _ADD_IDX++;
    public static final int UL_PAY_LIST = _ADD_IDX++;
    public static final int UL_PAY_NAME_LIST = _ADD_IDX++;
    public static final int OPEN_UTWO_ADV = _ADD_IDX++;
    public static final int ADV_H5_URL = _ADD_IDX++;


    /**
     * Each row lists alternative keys for one setting, tried left to right; e.g. SDK_MORE_GAME
     * (index 8) reads "b_sdk_more_game" and, only if absent, "ulMoreGame". The first two rows have
     * a single key.
     */
    public static final String[][] COP_ACCESS_KEY = {
            {"i_sdk_adv_native_response_cache_timeout"},
            {"i_sdk_adv_oppo_inter_request_cd"},
            {"s_sdk_adv_show_splash_list", "advshowsplashlist"},
            {"s_sdk_adv_show_inter_list", "advshowinterlist"},
            {"s_sdk_adv_show_video_list", "advshowvideolist"},
            {"s_sdk_adv_show_banner_list", "advshowbannerlist"},
            {"s_sdk_adv_show_url_list", "advshowurllist"},
            {"s_sdk_adv_show_embedded_list", "advshowembeddedlist"},
            {"b_sdk_more_game", "ulMoreGame"},
            {"s_sdk_adv_ul_more_game_url", "url_more_game"},
            {"i_sdk_adv_web_view_portrait", "isForcePortrait"},
            {"s_sdk_pay_priority_operator", "payPriorityOperator"},
            {"s_sdk_pay_priority_channel", "payPriorityChannel"},
            {"s_sdk_exit_priority_operator", "exitPriorityOperator"},
            {"s_sdk_exit_priority_channel", "exitPriorityChannel"},
            {"b_sdk_adv_close_splash", "isCloseSplash"},
            {"i_sdk_account_loop_timeout", "accountLoopTime"},
            {"b_sdk_open_account_system", "isOpenAccount"},
            {"b_sdk_close_timeout_system", "isCloseTimeOut"},
            {"i_sdk_adv_request_timeout", "adv_timeout"},
            {"b_sdk_close_pay_limit", "isCloseSumLimited"},
            {"i_sdk_pay_by_day_limit", "DaySumLimited"},
            {"i_sdk_request_pay_cd", "payCooldownTime"},
            {"b_sdk_close_pay_cd_system", "isClosePayCoolDown"},
            {"s_sdk_ul_pay_list", "ulpay"},
            {"s_sdk_ul_pay_name_list", "ulpayname"},
            {"i_sdk_adv_open_utwo", "isUUCloseAdv"},
            {"s_sdk_adv_h5_url", "url_ad_h5"},
    };


    private static String TAG = "ULCop";

    /**
     * Parsed server response; null until setCopJsonObject runs, so every getter falls back to
     * defaults before then.
     */
    private static JsonObject copJsonObject = null;

    private static String copRequestUrl = "";

    /**
     * Only controls the warning logged by the getters; the null check on copJsonObject decides the
     * actual result.
     */
    private static boolean copInitFlag = false;

    /**
     * Taken from the local config key "isUseCop"; "0" disables the request entirely.
     */
    private static String isUseCop = "1";
    /**
     * Stays "default" until the request finishes, then becomes "success" or "failed", with
     * copRequestFailReason holding the message sent in the report.
     */
    public static String copRequestResult = "default";
    private static String copRequestFailReason = "";
    public static String signmd5 ="";

    /**
     * Ids fall back to "-1" and version to an empty string when missing from the local config.
     * Device values are URL-encoded as UTF-8, while gameid, version, signmd5 and qudao go in
     * unencoded. An exception before the URL is assembled makes the method return an empty string.
     */
    public static String getRequestUrl(JsonObject jsonObject,Context context){
        String requestUrl = "";
        try{
            String copAddr = ULTool.GetJsonVal(jsonObject,"cop_addr","https://cop.sdkvendor.example/getdata/");
            String copGameId = ULTool.GetJsonVal(jsonObject,"cop_game_id","-1");
            String copChannelId= ULTool.GetJsonVal(jsonObject,"cop_channel_id","-1");
            String copVersion = ULTool.GetJsonVal(jsonObject,"cop_version","");
            // signmd5 keeps the first MD5 entry, or stays empty when the list is empty.
            if(ULGetSign.getSignInfo(context,"MD5").size()>0){
                signmd5 = ULGetSign.getSignInfo(context,"MD5").get(0);
            }
            String imsi = URLEncoder.encode(ULTool.getIMSI(context), "UTF-8");
            String iccid = URLEncoder.encode(ULTool.getSimSerialNumber(context), "UTF-8");
            // String.valueOf turns a null ANDROID_ID into the text "null" rather than failing in
            // encode.
            String androidId= URLEncoder.encode(String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)), "UTF-8");
            // Spaces in the model name become underscores before encoding, so the query shows them
            // as underscores, not "+".
            String devices = URLEncoder.encode(Build.MODEL.replace(' ', '_'), "UTF-8");

            requestUrl  = copAddr+"?gameid="+copGameId+"&version="+copVersion+"&signmd5="+signmd5+
                    "&qudao="+copChannelId+"&uid="+androidId;

            requestUrl += "&os=android-"+Build.VERSION.RELEASE+"&devices="+devices+"&imsi="+imsi+"&iccid="+iccid;
            ULLog.e(TAG,"copRequestUrl------->"+copAddr);
        }catch (Exception e){
            e.printStackTrace();
        }
        return requestUrl;
    }

    /**
     * Returns at once: the URL is built on the calling thread and the fetch runs on a new thread,
     * so the getters may be called before data exists. With isUseCop "0" nothing is fetched or
     * reported.
     */
    public static void initCopInfo(final Context context) {
        JsonObject jsonObject = ULConfig.getConfigJsonObject();
        isUseCop = ULTool.GetJsonVal(jsonObject,"isUseCop","1");
        if("0".equals(isUseCop)){
            ULLog.e(TAG,"cop is unavailable!");
        }else{
            copRequestUrl = getRequestUrl(jsonObject,context);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        boolean isNetOk = ULTool.isNetworkAvailable(context);
                        // Without network the request is not attempted; a failure report is sent
                        // and the stored data stays null.
                        if(!isNetOk){
                            ULLog.e(TAG,"当前网络不可用，无法请求cop");
                            copRequestResult = "failed";
                            copRequestFailReason = "网络不可用";
                            ULAccountTask.postData(new String[]{String.valueOf(ULAccountType.ULA_GAME_COP_REQUEST), "coprequest", copRequestResult,copRequestFailReason});
                            return;
                        }

                        ULOkgoUtils.doGet(copRequestUrl, context, ULOkgoUtils.getStringCallback(new ULIOkgo() {
                            @Override
                            public void onSuccess(Object t, Call call, Response response) {
                                if (t == null) {
                                    copRequestResult = "failed";
                                    copRequestFailReason = "cop返回的对象为null";
                                    ULLog.e(TAG, "initCopInfo: cop result error!");
                                    ULAccountTask.postData(new String[]{String.valueOf(ULAccountType.ULA_GAME_COP_REQUEST), "coprequest", copRequestResult,copRequestFailReason});
                                    return;
                                }

                                try {
                                    String copInfoString = (String) t;
                                    ULLog.e(TAG, String.format("initCopInfo: copInfoString Is [%s]", copInfoString));
                                    JsonObject copInfoJson = JsonObject.readFrom(copInfoString);
                                    // A missing "code" reads as 0 and counts as success; only -1
                                    // is failure, with the reason taken from "mess". The parsed
                                    // object is stored in both cases, so keys present in an error
                                    // body are still readable.
                                    int code = ULTool.GetJsonValInt(copInfoJson, "code", 0);

                                    copRequestResult = (code==-1)?"failed":"success";
                                    if(code==-1){
                                        copRequestFailReason = ULTool.GetJsonVal(copInfoJson,"mess","");
                                    }
                                    setCopJsonObject(copInfoJson);
                                } catch (Exception e) {
                                    ULLog.e(TAG, "initCopInfo: JsonObject Read Failed!");
                                    copRequestResult = "failed";
                                    copRequestFailReason = "json对象解析异常";
                                    e.printStackTrace();
                                }
                                // Reached after success and after a parse failure, so each
                                // response produces one report; the null-body and onError paths
                                // send their own.
                                ULAccountTask.postData(new String[]{String.valueOf(ULAccountType.ULA_GAME_COP_REQUEST), "coprequest", copRequestResult,copRequestFailReason});
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                ULLog.e(TAG, "cop请求异常:"+e);
                                copRequestResult = "failed";
                                copRequestFailReason = "cop请求异常";
                                ULAccountTask.postData(new String[]{String.valueOf(ULAccountType.ULA_GAME_COP_REQUEST), "coprequest", copRequestResult,copRequestFailReason});
                            }
                        }));
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }).start();

        }
    }

    /**
     * Returns null when nothing has been stored; the log line is the only signal.
     */
    public static JsonObject getCopJsonObject() {
        if (!copInitFlag) {
            ULLog.e(TAG, "getCopJsonObject: copJsonObject Is Not Inited!");
        }
        return copJsonObject;
    }
    /**
     * Gives "{}" rather than null when no data is stored.
     */
    public static String getCopJsonString(){
        return (copJsonObject == null)?"{}":copJsonObject.toString();
    }

    /**
     * Replaces any earlier data; besides the request callback, any caller can inject an object
     * here.
     */
    public static void setCopJsonObject(JsonObject robj)
    {
        copInitFlag = true;
        copJsonObject = robj;
    }

    /**
     * Returns null when no data is stored, the index is outside 0..27, no key of the row is
     * present, or the value is not a JSON string. A JSON true or 5 thus yields null and the typed
     * getters use their defaults, so the server must send "true" or "5" as strings.
     */
    public static String getCopStringByIdx(int idx)
    {
        if (!copInitFlag) {
            ULLog.e(TAG, "getCopJsonObject: copJsonObject Is Not Inited!");
        }

        if (copJsonObject == null) {
            return null;
        }

        if (idx >= COP_ACCESS_KEY.length || idx < 0) {
            return null;
        }

        String[] keyList = COP_ACCESS_KEY[idx];

        if (keyList == null) {
            return null;
        }

        JsonValue v = null;

        // the first key present in the cop data wins
        for (int i = 0; i < keyList.length; i++) {
            v = copJsonObject.get(keyList[i]);

            if (v != null) {
                break;
            }
        }

        String ret = null;

        if (v != null) {
            if (v.isString()) {
                ret = v.asString();
            } else {
                Log.e(TAG, "getCopStringByIdx: Cop Value Is Not String, Return null!");
            }
        }
        return ret;
    }

    /**
     * Any exception is swallowed and the caller's default returned.
     */
    public static String getCopString(int idx, String def) {
        try {
            String r = getCopStringByIdx(idx);

            if (r != null) {
                def = r;
            }
        } catch (Exception e) {
        }

        return def;
    }

    public static boolean getCopBoolean(int idx, boolean def) {
        try {
            String r = getCopStringByIdx(idx);

            if (r != null) {
                // parseBoolean gives true only for "true" in any case; any other string, such as
                // "1", gives false rather than the default.
                def = Boolean.parseBoolean(r);
            }
        } catch (Exception e) {
        }

        return def;
    }

    public static int getCopInt(int idx, int def) {
        try {
            String r = getCopStringByIdx(idx);

            if (r != null) {
                // A non-numeric string such as "abc" throws here, leaving def unchanged, so the
                // default is returned.
                def = Integer.parseInt(r);
            }
        } catch (Exception e) {
        }

        return def;
    }

    /**
     * Clamps after the fallback, so the default is clamped too: with def 30, min 5, max 60, a
     * stored "100" gives 60, "abc" gives 30, and def 0 with no data gives 5.
     */
    public static int getCopIntRange(int idx, int def, int min, int max) {
        int r = getCopInt(idx, def);

        if (r < min) {
            r = min;
        } else if (r > max) {
            r = max;
        }

        return r;
    }
}
