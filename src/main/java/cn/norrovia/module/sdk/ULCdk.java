/*
 * Redeems a CDK code over HTTP and returns the result to the game. Module init registers a
 * listener for "/c/useCdkey" that calls useCdkey. That method first fires "eventUseCdkey" and
 * stops if the dispatch reports another handler. Otherwise it builds a GET URL from the event's
 * userId and cdkStr plus three config values, then sends it. The reply text is rewritten and
 * passed back through NorroViaManager.JsonRpcCall on the same "/c/useCdkey" path. A network error
 * sends code "-1" instead.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.core.ULConfig;
import cn.norrovia.core.ULLog;
import cn.norrovia.core.ULModuleBase;
import cn.norrovia.core.NorroViaManager;
import cn.norrovia.core.myinterface.ULIOkgo;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULOkgoUtils;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import okhttp3.Call;
import okhttp3.Response;

public class ULCdk extends ULModuleBase {
    private static final String TAG = "ULCdk";

    /**
     * Default endpoint, used only when the config has no s_sdk_common_cdk_url.
     */
    private final static String USE_CDKEY_URL = "http://cdk-service.example:4031/commoncdk/usecdk";




    @Override
    public void onInitModule() {
        ULLog.i(TAG, "init");
        addListener();
    }

    private void addListener() {
        // The event data is cast to JsonValue, so whoever fires "/c/useCdkey" must pass a
        // JsonValue or the cast throws ClassCastException.
        ULEventDispatcher.getInstance().addEventListener("/c/useCdkey", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                useCdkey((JsonValue) event.data);
            }
        });


    }




    public static void useCdkey(JsonValue parms) {

        // A true result is taken to mean another module already handles redemption, so this module
        // sends no request.
        boolean hasOtherCdkModule = ULEventDispatcher.getInstance().dispatchEventWith("eventUseCdkey", null);
                    if (hasOtherCdkModule) {
                        ULLog.e(TAG, "检测到有其他模块的cdk兑换,本模块兑换功能不予以使用.");
                        return;
                    }


                    ULLog.d(TAG, "useCdkey -----> " + parms.toString());
                    JsonObject jsonParms = parms.asObject();
                    // A missing userId or cdkStr falls back to "000" rather than failing.
                    String roleid = ULTool.GetJsonVal(jsonParms, "userId", "000");
                    String cdkey = ULTool.GetJsonVal(jsonParms, "cdkStr", "000");

            String channelId = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_common_cdk_channel_id", "0");

                    String appId = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_common_cdk_app_id", "2");

                    // String.format inserts the values as given. For example, userId r1, cdkStr
                    // ABC, appId 2 and channelId 0 give
                    // "<base>?userId=r1&cdkStr=ABC&appId=2&channelId=0".
                    String url = String.format("%s?userId=%s&cdkStr=%s&appId=%s&channelId=%s", ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_common_cdk_url", USE_CDKEY_URL), roleid, cdkey, appId, channelId);


                    ULLog.d(TAG, "useCdkey -----> requsturl1 " + url);
                    ULOkgoUtils.doGet(url, NorroViaManager.getGameActivity(), ULOkgoUtils.getStringCallback(new ULIOkgo() {
                        @Override
                        public void onSuccess(Object object, Call call, Response response) {
                            // A null body returns without any JsonRpcCall, so the game gets no
                            // reply in that case.
                            if (object == null) {
                                return;
                            }
                            String str = (String) object;
                            // These four text replacements apply to the whole reply, values
                            // included. They unquote arrays sent as strings, turn every quoted "0"
                            // into "1", and rename message to data. Example:
                            // {"code":"0","message":"[1]"} becomes {"code":"1","data":[1]}.
                            String resultStr2 = str.replace("\"[", "[");
                            resultStr2 = resultStr2.replace("]\"", "]");
                            resultStr2 = resultStr2.replace("\"0\"", "\"1\"");
                            resultStr2 = resultStr2.replace("message", "data");
                            ULLog.d(TAG, "useCdkey -----> resultStr2 " + resultStr2);
                            // JsonObject.readFrom throws if the rewritten text is not a valid JSON
                            // object.
                            NorroViaManager.JsonRpcCall("/c/useCdkey", JsonObject.readFrom(resultStr2));

                            ULLog.e(TAG, "useCdkey -----> finish1! ");
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            ULLog.e(TAG, "cdk网络请求异常:" + e);
                            // The error reply uses the same code/data shape as a successful
                            // rewritten reply.
                            NorroViaManager.JsonRpcCall("/c/useCdkey", new JsonObject().add("code", "-1").add("data", "cdk网络请求异常"));
                        }
                    }));

    }


    @Override
    public String onJsonAPI(String paramInJson) {
        // This module exposes no JSON API, channel info or RPC handling of its own, so these
        // overrides return null.
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject baseChannelInfo) {
        return null;
    }

    @Override
    public void onDisposeModule() {

    }

    @Override
    public String onJsonRpcCall(String jsonRpcCallStr) {
        return null;
    }
}
