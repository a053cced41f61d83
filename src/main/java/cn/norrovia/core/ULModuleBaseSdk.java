/*
 * Base class for channel SDK modules that handle payment and game exit. The static init registers
 * two listeners at priority -1. eventOpenPay is forwarded as eventShowChannelPay, and when nothing
 * listens the game gets a failure result. eventExitGame goes to the single module registered
 * through setExitPriority. Subclasses report outcomes through payResult and exitGameResult. Each
 * copies the request parameters, adds a code, sends the copy to the game with
 * NorroViaManager.JsonRpcCall, then calls the matching subclass hook.
 */
package cn.norrovia.core;

import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.ULVerifyPayStatus;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * 渠道sdk模块基类:支付、退出
 */
public abstract class ULModuleBaseSdk extends ULModuleBase {
    private static final String TAG = "ULModuleBaseSdk";

    // 支付、退出由渠道实现的优先级
    public static final int PAY_PRIORITY_CHANNEL = 1;
    public static final int EXIT_PRIORITY_CHANNEL = 1;

    // 设置了渠道退出优先级的模块,eventExitGame 由它处理
    private static ULModuleBaseSdk exitChannelModule = null;

    /**
     * payResult turns these into game codes: paySuccess gives 1, payCancel gives 2, payFailed
     * gives 0.
     */
    public enum payState {
        paySuccess, payFailed, payCancel
    }

    /**
     * exitGameResult sends exitConfirm as code 1 and exitCancel as code 0.
     */
    public enum exitState {
        exitConfirm, exitCancel
    }

    public enum sortLoopLevel {
        high, normal, low
    }

    /**
     * Each module instance has its own priority holder. It is an inner class so setExitPriority
     * can register the owning module.
     */
    protected ULPriority ulPriority = new ULPriority();

    /**
     * 模块的支付、退出优先级
     */
    public class ULPriority {
        private int payPriority = 0;
        private int exitPriority = 0;

        /**
         * Only stores the value; unlike setExitPriority it registers nothing.
         */
        public void setPayPriority(int priority) {
            payPriority = priority;
        }

        public void setExitPriority(int priority) {
            exitPriority = priority;
            // Only the channel value registers the module. Setting a different value later does
            // not clear exitChannelModule.
            if (priority == EXIT_PRIORITY_CHANNEL) {
                exitChannelModule = ULModuleBaseSdk.this;
            }
        }
    }

    /**
     * 由NorroViaManager.init调用,注册支付、退出事件
     */
    public static void init() {
        // At priority -1, any listener added with a higher priority receives eventOpenPay first
        // and can stop propagation before this one runs.
        ULEventDispatcher.getInstance().addEventListener("eventOpenPay", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                JsonValue parms = (JsonValue) event.data;
                // 分发给渠道支付
                boolean hasChannelPay = ULEventDispatcher.getInstance().dispatchEventWith("eventShowChannelPay", parms);
                if (!hasChannelPay) {
                    ULLog.e(TAG, "eventOpenPay: 没有渠道支付模块");
                    // Result fields are added to a copy, so the event data seen by other listeners
                    // is left unchanged.
                    JsonObject result = ULTool.copyJsonObject(parms);
                    result.set("code", 0);
                    result.set("msg", "no channel pay");
                    NorroViaManager.JsonRpcCall(ULCmd.REMSG_CMD_PAYRESULT, result);
                }
            }
        });

        ULEventDispatcher.getInstance().addEventListener("eventExitGame", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                JsonValue parms = (JsonValue) event.data;
                // When no module registered the channel exit priority, the game receives no exit
                // result from this listener.
                if (exitChannelModule != null) {
                    exitChannelModule.onExitGame(parms);
                } else {
                    ULLog.e(TAG, "eventExitGame: 没有渠道退出模块");
                }
            }
        });
    }

    /**
     * 配置中的计费点信息 s_sdk_pay_info
     */
    public static JsonObject getBasePayInfo() {
        // Null when the config lacks s_sdk_pay_info or its value is neither a JSON object nor a
        // string that parses as one.
        return ULTool.GetJsonValObject(ULConfig.getConfigJsonObject(), "s_sdk_pay_info", null);
    }

    /**
     * 计费点的支付策略 payPolicy,没有时为0
     */
    public static int getBasePayInfoPolicy(String payId) {
        JsonObject payInfo = getBasePayInfo();
        // Example: with s_sdk_pay_info {"p1":{"payPolicy":2}}, payId "p1" gives 2 and "p2" gives
        // 0. A string policy "2" also yields 2 through GetJsonValInt.
        JsonObject payIdObj = payInfo == null ? null : ULTool.GetJsonValObject(payInfo, payId, null);
        if (payIdObj == null) {
            return 0;
        }
        return ULTool.GetJsonValInt(payIdObj, "payPolicy", 0);
    }

    /**
     * 支付结果回调给游戏
     */
    protected void payResult(payState state, JsonValue parms, boolean isStopDispatch) {
        ULLog.i(TAG, "payResult:" + state + " isStopDispatch:" + isStopDispatch);
        // The copy keeps the caller's parameters unmodified while code and msg are added.
        JsonObject result = ULTool.copyJsonObject(parms);
        switch (state) {
            case paySuccess:
                result.set("code", 1);
                result.set("msg", "pay success");
                break;
            case payCancel:
                result.set("code", 2);
                result.set("msg", "pay cancel");
                break;
            case payFailed:
            // The default shares the failure branch, so any state other than success or cancel
            // reaches the game as code 0.
            default:
                result.set("code", 0);
                result.set("msg", "pay failed");
                break;
        }
        NorroViaManager.JsonRpcCall(ULCmd.REMSG_CMD_PAYRESULT, result);
        // Only successes count toward the daily sum. payId is read from the copy and is "" when
        // the request had none.
        if (state == payState.paySuccess) {
            // 记录当日支付金额
            ULVerifyPayStatus.addPaySum(ULTool.GetJsonVal(result, "payId", ""));
        }
        // The subclass hook runs after the game has been notified.
        onPayResult(state);
    }

    /**
     * 退出结果回调给游戏,parms可为null
     */
    protected void exitGameResult(exitState state, JsonValue parms) {
        ULLog.i(TAG, "exitGameResult:" + state);
        JsonObject result = ULTool.copyJsonObject(parms);
        // When parms is null or not an object, the copy is a new empty object, so the game
        // receives only {"code":1} or {"code":0}.
        result.set("code", state == exitState.exitConfirm ? 1 : 0);
        NorroViaManager.JsonRpcCall(ULCmd.REMSG_CMD_EXITGAME, result);
        onExitGameResult(state);
    }

    public abstract void onOpenPay(JsonValue parms);

    public abstract void onExitGame(JsonValue parms);

    public abstract void onOpenMoreGame(JsonValue parms);

    public abstract void onPayResult(payState state);

    public abstract void onExitGameResult(exitState state);

    public abstract sortLoopLevel getSortLevel();

    public abstract JsonObject getPayInfoObj();
}
