/*
 * Shows a web page ad and reports account statistics around it. initModuleAdv registers
 * "eventShowUlurlUrlAdv", which calls showUrlAdv. showUrlAdv reports a branchAdvRequest, sets the
 * page url from ULCop's ADV_H5_URL value, opens it with ULWebView, calls showAdv for typeUrl, then
 * reports success. onConstructorAdv passes every ad type except typeUrl to setDisableAdvPriority.
 * The other show methods, lifecycle hooks and result callbacks do nothing.
 */
package cn.norrovia.module.sdk;

import android.content.Intent;
import android.content.res.Configuration;

import cn.norrovia.account.ULAccountType;
import cn.norrovia.core.ULCop;
import cn.norrovia.core.ULModuleBaseAdv;
import cn.norrovia.core.ULWebView;
import cn.norrovia.core.myinterface.ULILifeCycle;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * ad 广告
 */
public class ULUrlAdv extends ULModuleBaseAdv implements ULILifeCycle {

    @Override
    public void initModuleAdv() {
        //广告流程
        addListener();

    }

    private void addListener() {
        // The event data is cast to JsonValue, so the sender must pass a JsonValue.
        ULEventDispatcher.getInstance().addEventListener("eventShowUlurlUrlAdv", -1, new ULEvent.EventCallBack() {

            @Override
            public void callEvent(ULEvent event) {
                showUrlAdv((JsonValue) event.data);
            }
        });
    }

    @Override
    public void onConstructorAdv() {
        // typeUrl is left out of this list, so it is the one ad type this module does not disable.
        setDisableAdvPriority(ULModuleBaseAdv.advType.typeBanner,
                ULModuleBaseAdv.advType.typeEmbedded,
                ULModuleBaseAdv.advType.typeGift,
                ULModuleBaseAdv.advType.typeIcon,
                ULModuleBaseAdv.advType.typeInterstitial,
                ULModuleBaseAdv.advType.typeSplash,
                ULModuleBaseAdv.advType.typeVideo);

    }

    @Override
    public void showSplashAdv(JsonValue parms) {
        //开屏广告
    }

    @Override
    public void showVideoAdv(JsonValue parms) {
        //视频广告
    }

    @Override
    public void showBannerAdv(JsonValue parms) {
        //banner广告
    }

    @Override
    public void showInterstitialAdv(JsonValue parms) {
        //插屏广告
    }

    @Override
    public void showEmbeddedAdv(JsonValue parms) {
        //原生广告
    }

    @Override
    public void showGiftAdv(JsonValue parms) {
        //礼包广告
    }

    @Override
    public void showIconAdv(JsonValue parms) {
        //图标广告
    }

    @Override
    public void showUrlAdv(JsonValue parms) {
        //url广告
        //统计使用
        JsonObject json = parms.asObject();
        String advId = json.get("advId").asString();
        // The group id is looked up from advId and reported with every account task for this ad.
        String advGroupId = getBaseAdvInfoGroupIdById(advId);
        String advEventDesc = ULTool.GetJsonVal(json, "tag", "");
        // The argument order is: task type, module name, ad kind, stage, an empty field, group id,
        // ad id, tag text, and a final empty field. The success report below uses the same order.
        ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(
                String.valueOf(ULAccountType.ULA_GAME_ADV_INFO),
                "ULUrlAdv",
                "url",
                "branchAdvRequest",
                "",
                advGroupId,
                advId,
                advEventDesc,
                ""
        ));
        // If ULCop has no ADV_H5_URL value, the url is an empty string.
        String url = ULCop.getCopString(ULCop.ADV_H5_URL, "");

        // The url is set on the object taken from parms, replacing any url field it held, and that
        // object is handed on to ULWebView and showAdv.
        json.set("url", url);
        ULWebView.ulWebView(json);

        showAdv(advType.typeUrl, json);

        // Success is reported as soon as showAdv returns; nothing here waits for the web view's
        // outcome.
        ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(
                String.valueOf(ULAccountType.ULA_GAME_ADV_INFO),
                "ULUrlAdv",
                "url",
                "success",
                "",
                advGroupId,
                advId,
                advEventDesc,
                ""
        ));
    }


    @Override
    public void closeAdv(JsonValue parms) {

    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onAttachedToWindow() {

    }

    /**
     * All of this module's setup happens in initModuleAdv, so this hook does nothing.
     */
    @Override
    public void onInitModule() {

    }

    @Override
    public void onDisposeModule() {

    }

    @Override
    public String onJsonAPI(String paramInJson) {
        return null;
    }

    @Override
    public JsonObject  onResultChannelInfo(JsonObject baseChannelInfo) {
        return  null;
    }

    //以下函数外部无需直接调用
    @Override
    public void onShowSuccess(advType type) {

    }

    @Override
    public void onShowFailed(advType type) {

    }

    @Override
    public void onShowCancel(advType type) {

    }

    @Override
    public String onJsonRpcCall(String jsonRpcCallStr) {
        return null;
    }

}
