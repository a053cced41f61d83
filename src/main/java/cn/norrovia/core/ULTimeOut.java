/*
 * Arms and disarms per-request timeout timers for ad requests, driven by JSON command strings.
 * startTimeOutTask reacts to the /c/openAdv command by scheduling a SimpleTrigger in
 * ScheduledManager named after the request's requestSerialNum, and stopTimeOutTask reacts to
 * /c/openAdvResult by cancelling the trigger with that same name. If no result comes in time, the
 * trigger's job reports a timeout callback and a tracking event, then cancels itself. The splash
 * ad id is skipped on both paths, and a cop switch turns the whole mechanism off.
 */
package cn.norrovia.core;

import cn.norrovia.account.ULAccountType;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.timer.schedule.Job;
import cn.norrovia.utils.timer.schedule.ScheduledManager;
import cn.norrovia.utils.timer.trigger.SimpleTrigger;
import cn.norrovia.utils.timer.trigger.Trigger;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.Date;

public class ULTimeOut {

    /**
     * Used as the cop fallback for the request timeout: 30000 ms, so a request times out 30
     * seconds after it is scheduled.
     */
    private static final String TAG = "ULTimeOut";

    //广告请求默认超时时间 30s
    private static final int ADV_DEFAULT_TIMEOUT_TIME = 30000;

    /**
     * 开启定时器(SDK目前用于广告,其他接口也可使用定时器)
     * 
     * @param onJsonApiStr
     */
    public static void startTimeOutTask(String onJsonApiStr) {
        // With the switch on, nothing is parsed or scheduled; the default false keeps timeouts
        // active.
        boolean isCloseTimeOut = ULCop.getCopBoolean(ULCop.CLOSE_TIMEOUT_SYSTEM, false);
        if (isCloseTimeOut) {
            ULLog.e(TAG, "startTimeOutTask: cop关闭超时处理!");
        } else {
            JsonObject jsonObject = JsonObject.readFrom(onJsonApiStr);
            // cmd and data must both be present; any command other than the one below is ignored.
            String cmd = jsonObject.get("cmd").asString();
            JsonValue data = jsonObject.get("data");

            if ("/c/openAdv".equals(cmd)) {// 开始请求广告
                createAdvTask(data.asObject());
            }
        }
    }

    /**
     * 创建广告定时器
     * 
     * @param advData
     */
    private static void createAdvTask(JsonObject advData) {

        // advId is read with no default here, so the request data must carry it.
        final String advId = advData.get("advId").asString();

        if (ULSplashActivity.SPLASH_ADV_ID.equals(advId)) {// 不处理闪屏广告
            return;
        } else {

            final String advGroupId = ULModuleBaseAdv.getBaseAdvInfoGroupIdById(advId);
            final String advEventDesc = ULTool.GetJsonVal(advData, "tag", "");
            final String advType = ULModuleBaseAdv.getBaseAdvInfoTypeById(advId);

            //从cop配置中取广告请求超时时间->毫秒单位
            int delayTime = ULCop.getCopInt(ULCop.ADV_REQUEST_TIMEOUT, ADV_DEFAULT_TIMEOUT_TIME);
            //从data中获取多次广告请求识别序号(序列化的key)
            final int advRequestSerialNum = ULTool.GetJsonValInt(advData, "requestSerialNum", -1);
            // The serial number names the timer and is also what stopAdvTask looks it up by;
            // requests without one all fall back to "-1" and so share a single timer name.
            final String advRequestSerialNumStr = String.valueOf(advRequestSerialNum);

            // Any timer already registered under this serial number is cancelled before the new
            // one is scheduled, so a repeated request restarts the countdown rather than leaving
            // two timers running.
            ULLog.i(TAG, "创建广告超时任务:"+advRequestSerialNumStr);
            //先取消定时器
            ScheduledManager.getInstance().cancel(advRequestSerialNumStr);

            // The fire time is now plus the cop delay in milliseconds; for example, with the
            // default 30000 a request made at time T fires at T + 30 s unless stopAdvTask cancels
            // it first.
            SimpleTrigger task = new SimpleTrigger(advRequestSerialNumStr, new Date(System.currentTimeMillis()
                    + delayTime), new Job() {

                        // Runs only if the delay passes without a result: it tells the business
                        // layer the ad timed out, passing the original request data, sends a
                        // failed ad-tracking event, then cancels its own trigger by name so
                        // ScheduledManager drops it.
                        @Override
                        public void execute(Trigger trigger) {
                            //告诉业务层广告超时
                            ULCallBackManager.getInstance().callBackEntry("", advType,
                                    ULCallBackManager.CallBackType.timeout, advData);
                            //广告埋点
                            ULEventDispatcher
                                    .getInstance()
                                    .dispatchEventWith(
                                            "eventULAccountTask",
                                            ULTool.getStrArray(String.valueOf(ULAccountType.ULA_GAME_ADV_INFO), "",
                                                    advType, "failed", "广告播放超时",
                                                    advGroupId, advId, advEventDesc, ""));

                            //超时处理完成后取消定时器
                            ScheduledManager.getInstance().cancel(trigger.getName());
                        }
                    });

            ScheduledManager.getInstance().schedule(task);
        }
    }

    /**
     * 取消定时器
     * 
     * @param rpcCallStr
     */
    public static void stopTimeOutTask(String rpcCallStr) {
        boolean isCloseTimeOut = ULCop.getCopBoolean(ULCop.CLOSE_TIMEOUT_SYSTEM, false);
        if (isCloseTimeOut) {
            ULLog.e(TAG, "stopTimeOutTask: cop关闭超时处理!");
        } else {
            // Same parsing rules as startTimeOutTask: cmd and data are required, and only the
            // result command is acted on.
            JsonObject jsonObject = JsonObject.readFrom(rpcCallStr);
            String cmd = jsonObject.get("cmd").asString();
            JsonValue data = jsonObject.get("data");

            if ("/c/openAdvResult".equals(cmd)) {// 广告请求结果返回
                stopAdvTask(data.asObject());
            }
        }
    }

    /**
     * 移除在线广告定时器
     * 
     * @param advData
     */
    private static void stopAdvTask(JsonObject advData) {
        // Unlike createAdvTask, advId is read with a default, so a result without one is not
        // rejected here.
        final String advId = ULTool.GetJsonVal(advData, "advId", "");

        if (ULSplashActivity.SPLASH_ADV_ID.equals(advId)) {// 跳过闪屏广告
            return;
        } else {
            //从data中获取多次广告请求识别序号(序列化的key)
            int advRequestSerialNum = ULTool.GetJsonValInt(advData, "requestSerialNum", -1);
            String advRequestSerialNumStr = String.valueOf(advRequestSerialNum);

            // A timer that has already fired has cancelled itself, so a late result finds null
            // here and only the log and cancel are skipped.
            Trigger task = ScheduledManager.getInstance().getTrigger(advRequestSerialNumStr);
            if (task != null) {
                ULLog.i(TAG, "结束广告超时任务:"+advRequestSerialNumStr);
                ScheduledManager.getInstance().cancel(advRequestSerialNumStr);
            }
        }
    }
}
