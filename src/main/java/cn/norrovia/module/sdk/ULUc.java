/*
 * Connects the UC game SDK as the channel that handles payment and exit. onInitModule sets channel
 * pay and exit priority, registers pay listeners and the SDK event receiver, then initializes the
 * SDK with a game id from config and the current orientation. onOpenPay stores the payment
 * parameters in fields; the receiver's pay callbacks read those fields to report results.
 * onExitGame stores exitParams, which the receiver's exit callbacks use. Pay info is built lazily
 * from config and the base pay info, and cached until onDisposeModule clears it along with the
 * other state.
 */
package cn.norrovia.module.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;
import cn.norrovia.account.ULAccountType;
import cn.norrovia.core.ULConfig;
import cn.norrovia.core.ULLog;
import cn.norrovia.core.ULModuleBaseSdk;
import cn.norrovia.core.NorroViaManager;
import cn.norrovia.core.myinterface.ULILifeCycle;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class ULUc extends ULModuleBaseSdk implements ULILifeCycle {
    private static final String TAG = "ULUc";
    /**
     * Set only by the receiver's init handlers; while it is false, onOpenPay reports failure
     * instead of calling the SDK.
     */
    private boolean isInit = false;

    /**
     * Parameters of the payment in progress; a second pay request before the SDK answers the first
     * replaces them.
     */
    private JsonObject mParms = null;
    private JsonValue exitParams = null;
    /**
     * Price in fen, kept as text; pay results report it divided by 100. Before any payment it is
     * "0".
     */
    private String mPrice = "0";

    /**
     * Read from each payment's "isStopDispatch" flag and passed to every payResult call for that
     * payment.
     */
    private boolean isStopDispatch;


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
        // Both onDestroy and onDisposeModule unregister the receiver, so either teardown path
        // stops SDK callbacks.
        if (eventReceiver != null) {
            UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
        }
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
    public void onAttachedToWindow() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    /**
     *  初试化模块
     */
    @Override
    public void onInitModule() {
        ULLog.i(TAG, "onInitModule");
        // 设置实现支付、退出所在的优先级
        ulPriority.setPayPriority(PAY_PRIORITY_CHANNEL);
        ulPriority.setExitPriority(EXIT_PRIORITY_CHANNEL);

        addListener();
        // The receiver is registered before ucInit so it is in place when the SDK reports the init
        // result.
        UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
        ucInit();
    }


    private void addListener() {
        // Both pay events lead to onOpenPay. stopImmediatePropagation keeps any later listener
        // from also handling the same pay request.
        ULEventDispatcher.getInstance().addEventListener("eventShowChannelPay", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                event.stopImmediatePropagation();//停止事件传播
                onOpenPay((JsonValue) event.data);
            }
        });

        ULEventDispatcher.getInstance().addEventListener("eventOpenUcPay", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                event.stopImmediatePropagation();//停止事件传播
                onOpenPay((JsonValue) event.data);
            }
        });


        ULEventDispatcher.getInstance().addEventListener("eventHasThirdExit", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
            }
        });
    }


    /**
     * 初试化sdk
     */
    private void ucInit() {
        // The config must hold s_sdk_pay_uc_gameid as a numeric string. A missing key or
        // non-numeric text throws here, before the SDK is initialized.
        String UcgameID = ULConfig.getConfigJsonObject().get("s_sdk_pay_uc_gameid").asString();
        //初始化参数类
        ParamInfo gameParamInfo = new ParamInfo();
        gameParamInfo.setGameId(Integer.parseInt(UcgameID));


        // The SDK orientation follows the game activity's orientation when the module initializes.
        if (ULTool.isLandscape(NorroViaManager.getGameActivity())) {
            gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);
        } else {
            gameParamInfo.setOrientation(UCOrientation.PORTRAIT);
        }

        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", gameParamInfo);

        // This call does not set isInit; only the receiver's init-success handler sets it to true.
        try {
            UCGameSdk.defaultSdk().initSdk(NorroViaManager.getGameActivity(), sdkParams);
        } catch (AliLackActivityException e) {   //缺少Activity异常，必须传递Activity
            // After this exception only a stack trace is printed, isInit stays false, and every
            // later payment is reported as failed.
            e.printStackTrace();
        }
    }

    @Override
    public void onDisposeModule() {
        ULLog.i(TAG, "onDisposeModule");
        // Clearing the cache makes the next getPayInfoObj rebuild it from config.
        ucPayInfoObj = null;
        if (eventReceiver != null) {
            UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
        }
        isInit = false;

        mParms = null;
        exitParams = null;
    }

    @Override
    public String onJsonAPI(String paramInJson) {
        return null;
    }

    @Override
    public JsonObject  onResultChannelInfo(JsonObject baseChannelInfo) {
        // baseChannelInfo is changed in place; the method itself returns null, so callers must use
        // the object they passed in.
        baseChannelInfo.set("isThirdExit", true);
        //如果游戏没有配置,就合入配置好的.
        JsonObject payInfoJson = ULTool.GetJsonValObject(baseChannelInfo, "payInfo", null);
        if (payInfoJson != null) {
            JsonObject targetJson = ULTool.mergeJson(payInfoJson, getPayInfoObj(), false);
            baseChannelInfo.set("payInfo", targetJson);
        } else {
            baseChannelInfo.set("payInfo", getPayInfoObj());
        }
        return null;
    }

    @Override
    public void onOpenPay(JsonValue parms) {
        // The payment work is posted to the main thread, and the result is delivered later through
        // payResult.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A requestPay account task is reported before the init check, so it is sent even
                // when the payment then fails.
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(
                        String.valueOf(ULAccountType.ULA_GAME_PAY_INFO),
                        "",
                        "",
                        "",
                        "requestPay"
                ));

                if (!isInit) {
                    ULLog.e(TAG, "sdk初始化失败,无法调用支付功能。");
                    // This branch does not update isStopDispatch, so the value from the previous
                    // payment, or false if there was none, is used.
                    payResult(payState.payFailed, parms, isStopDispatch);
                } else {
                    try {
                        mParms = parms.asObject();
                        isStopDispatch = ULTool.GetJsonValBoolean(mParms, "isStopDispatch", false);

                        // payId is required; without it get returns null and asString throws.
                        String payId = mParms.get("payId").asString();
                        JsonObject payIdDataObj = ULTool.GetJsonValObject(getPayInfoObj(), payId, null);
                        ULTool.GetJsonVal(payIdDataObj, "payCode", "");
                        // Price is in fen with a default of "100". For example, "600" gives _price
                        // 6.0, so order_amount is "6.0" and mPrice keeps "600". A non-numeric
                        // price throws NumberFormatException, which is an
                        // IllegalArgumentException, so the first catch reports failure.
                        String price = ULTool.GetJsonVal(payIdDataObj, "price", "100");
                        //获取 单位:元
                        float _price = Float.valueOf(price) / 100;
                        // 单位:分
                        mPrice = price;

                        String Price = String.valueOf(_price);
                        String Proname = ULTool.GetJsonVal(payIdDataObj, "proName", "");
                        //游戏名称
                        String gameName = ULTool.getApplicationName(NorroViaManager.getGameActivity());
                        SDKParams params = new SDKParams();
                        params.put("app_name", gameName);
                        params.put("product_name", Proname);
                        params.put("order_amount", Price);
                        // 渠道支付扩展参数使用后，不要传递空的字符串，删除当前K-V即可。
                        params.put("attach_info", "ATTACHINFOtest");
                        //CP订单号 标识唯一订单使用不重复字符串
                        params.put("cp_order_id", "" + System.currentTimeMillis());

                        // The outcome arrives through the receiver's pay success and pay failure
                        // handlers, not as a return value.
                        UCGameSdk.defaultSdk().pay(NorroViaManager.getGameActivity(), params);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        payResult(payState.payFailed, mParms, isStopDispatch);
                    } catch (AliNotInitException e) {
                        e.printStackTrace();
                        payResult(payState.payFailed, mParms, isStopDispatch);
                    } catch (AliLackActivityException e) {
                        e.printStackTrace();
                        payResult(payState.payFailed, mParms, isStopDispatch);
                    }
                }

            }
        });
    }

    @Override
    public void onExitGame(final JsonValue parms) {
        // Exit is posted to the main thread. Its result comes back through the receiver's exit and
        // exit-cancel handlers.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Stored so the exit handlers can pass the caller's parameters back.
                exitParams = parms;
                try {
                    // Any exception from the SDK exit call is only printed, so no exit result is
                    // reported in that case.
                    UCGameSdk.defaultSdk().exit(NorroViaManager.getGameActivity(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onOpenMoreGame(JsonValue parms) {

    }



    /**
     * @param state 支付结果
     */
    @Override
    public void onPayResult(payState state) {
        // Each state reports an account task with the price converted to yuan, e.g. mPrice "600"
        // is reported as "6.0"; a state not listed reports nothing.
        switch (state) {
            case paySuccess:
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(
                        String.valueOf(ULAccountType.ULA_GAME_PAY_INFO),
                        "ULUc",
                        "",
                        String.valueOf(Float.parseFloat(mPrice) / 100),
                        "success"
                ));
                break;
            case payFailed:
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(
                        String.valueOf(ULAccountType.ULA_GAME_PAY_INFO),
                        "ULUc",
                        "",
                        String.valueOf(Float.parseFloat(mPrice) / 100),
                        "failed"
                ));
                break;
            case payCancel:
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(
                        String.valueOf(ULAccountType.ULA_GAME_PAY_INFO),
                        "ULUc",
                        "",
                        String.valueOf(Float.parseFloat(mPrice) / 100),
                        "cancel"
                ));
                break;
            default:
                break;

        }
    }

    @Override
    public void onExitGameResult(exitState state) {
    }

    @Override
    public sortLoopLevel getSortLevel() {
        return null;
    }

    /**
     * Cache for getPayInfoObj; it is null until the first build and again after onDisposeModule.
     */
    private JsonObject ucPayInfoObj = null;

    @Override
    public JsonObject getPayInfoObj() {

        // When the base pay info is null, this returns the config value, which may itself be null.
        if (ucPayInfoObj == null) {
            ucPayInfoObj = ULTool.GetJsonValObject(ULConfig.getConfigJsonObject(), "s_sdk_pay_uc_pay_info", null);

            JsonObject payInfo = getBasePayInfo();

            if (payInfo == null) {
                return ucPayInfoObj;
            }

            // Serializing and reparsing gives a separate copy, so removing entries does not change
            // the base pay info.
            JsonObject copyPayinfo = JsonObject.readFrom(payInfo.toString());

            //遍历删除 payPolicy 为 2 的支付
            List<String> keyList = new ArrayList<String>();
            for (JsonObject.Member member : copyPayinfo) {
                String strKey = member.getName();

                JsonValue jsonValue = member.getValue();
                // Each entry's value must be a JSON object; asObject throws otherwise.
                String payPolicy = ULTool.GetJsonVal(jsonValue.asObject(), "payPolicy", "");
                if ("2".equals(payPolicy)) {
                    keyList.add(strKey);
                }
            }

            for (String strKey : keyList) {
                copyPayinfo.remove(strKey);
            }


            // The filtered copy replaces the config pay info when the config has none, an empty
            // object, or "0" as its first key. Example: config {"0":{...}} returns the copy. The
            // copy is not cached, so these cases rebuild it on every call.
            if (ucPayInfoObj == null || ucPayInfoObj.names().size() < 1 || "0".equals(ucPayInfoObj.names().get(0))) {
                return copyPayinfo;
            }
        }

        return ucPayInfoObj;
    }

    @Override
    public String onJsonRpcCall(String jsonRpcCallStr) {
        return null;
    }

    private SDKEventReceiver eventReceiver = new SDKEventReceiver() {
        //初始化成功
        @Subscribe(event = 1)
        private void onInitSucc() {
            ULLog.i(TAG, "初始化成功");
            isInit = true;
        }

        // 初始化失败
        @Subscribe(event = 2)
        private void onInitFailed(final String desc) {
            ULLog.e(TAG, "初始化失败:" + desc);
            isInit = false;
        }

        // 支付成功
        @Subscribe(event = 7)
        private void onPaySucc(final Bundle data) {
            // "result" is set to "00" in the SDK's bundle before success is reported.
            data.putString("result", "00");
            payResult(payState.paySuccess, mParms, isStopDispatch);
        }

        // 支付失败
        @Subscribe(event = 8)
        private void onPayFailed(final String msg) {
            ULLog.e(TAG, "支付失败: msg = " + msg);
            payResult(payState.payFailed, mParms, isStopDispatch);
            //给自己添加一个失败通知事件
            ULEventDispatcher.getInstance().dispatchEventWith("eventOpenUcPayCallBack", msg);
        }

        //选择退出游戏
        @Subscribe(event = 15)
        private void onExit(final String desc) {
            ULLog.i(TAG, "退出游戏，此时可以结束游戏进程");
            // exitParams is null here if onExitGame has not run since the module was initialized
            // or disposed.
            exitGameResult(ULModuleBaseSdk.exitState.exitConfirm, exitParams);
        }

        // 取消退出游戏
        @Subscribe(event = 16)
        private void onExitCanceled(final String desc) {
            ULLog.i(TAG, "取消退出游戏");
            exitGameResult(ULModuleBaseSdk.exitState.exitCancel, exitParams);
        }
    };


}
