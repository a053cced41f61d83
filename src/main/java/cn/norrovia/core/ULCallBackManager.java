/*
 * Turns advertisement events into messages for the game through NorroViaManager.JsonRpcCall.
 * callBackInit records a request's requestSerialNum as open. Show, failed and timeout results from
 * callBackEntry go out as openAdvResult only while that number is open, and they close it, so the
 * first result wins and later ones are dropped. Clicked and close events go out at once, with the
 * serial number removed. callBackExit closes the request and sends its result without that check.
 * The open set is shared across threads and guarded by its own lock.
 */
package cn.norrovia.core;

import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import java.util.HashSet;

/**
 * 广告回调管理:统一把广告结果回调给游戏。
 * 每个打开的广告请求只回调一次 /c/openAdvResult(超时后的展示不再回调)。
 */
public class ULCallBackManager {
    private static final String TAG = "ULCallBackManager";

    /**
     * show, failed and timeout become openAdvResult messages; clicked and close map to their own
     * result commands.
     */
    public enum CallBackType {show, failed, clicked, close, timeout}

    private static ULCallBackManager instance = null;

    // 尚未回调结果的广告请求序号
    private final HashSet<String> openRequestSet = new HashSet<>();

    private ULCallBackManager() {
    }

    public static synchronized ULCallBackManager getInstance() {
        if (instance == null) {
            instance = new ULCallBackManager();
        }
        return instance;
    }

    /**
     * 广告请求开始,记录请求序号
     */
    public void callBackInit(JsonObject parms) {
        String serialNum = getSerialNum(parms);
        ULLog.i(TAG, "callBackInit:" + parms);
        synchronized (openRequestSet) {
            // A request with no requestSerialNum is stored under "", which sendOpenAdvResult never
            // checks.
            openRequestSet.add(serialNum);
        }
    }

    /**
     * 广告结果回调
     *
     * @param moduleName 广告模块名
     * @param advType    广告类型(splash/video/...)
     * @param type       回调类型
     * @param parms      请求参数
     */
    public void callBackEntry(String moduleName, String advType, CallBackType type, JsonObject parms) {
        ULLog.i(TAG, "callBackEntry:" + moduleName + "," + advType + "," + type + "," + parms);
        switch (type) {
            case show:
                // code 1 marks a shown advertisement; failed and timeout both send code 0.
                sendOpenAdvResult(1, "show adv success", parms);
                break;
            case failed:
                sendOpenAdvResult(0, "show adv failed", parms);
                break;
            case timeout:
                sendOpenAdvResult(0, "show adv timeout", parms);
                break;
            case clicked:
                // Clicks and closes are not gated by the open set, so repeated ones are all sent.
                NorroViaManager.JsonRpcCall(ULCmd.REMSG_CMD_CLICKADVRESULT, copyWithoutSerialNum(parms));
                break;
            case close:
                NorroViaManager.JsonRpcCall(ULCmd.REMSG_CMD_CLOSEADVRESULT, copyWithoutSerialNum(parms));
                break;
            default:
                break;
        }
    }

    /**
     * 直接回调广告展示结果(不检查请求状态)
     */
    public void callBackExit(int code, String msg, JsonObject parms) {
        ULLog.i(TAG, "callBackExit:" + code + "," + msg + "," + parms);
        synchronized (openRequestSet) {
            // Closing the serial number first means a later show, failed or timeout for the same
            // request is dropped.
            openRequestSet.remove(getSerialNum(parms));
        }
        JsonObject result = ULTool.copyJsonObject(parms);
        result.set("code", code);
        result.set("msg", msg);
        NorroViaManager.JsonRpcCall(ULCmd.REMSG_CMD_OPENADVRESULT, result);
    }

    // 只有请求仍未回调时才回调结果,回调后关闭请求
    private void sendOpenAdvResult(int code, String msg, JsonObject parms) {
        String serialNum = getSerialNum(parms);
        synchronized (openRequestSet) {
            // remove returns false when the number is absent. A timeout for "7" closes it, and a
            // later show for "7" is logged and dropped. A request with no serial number skips the
            // check and is always answered.
            if (!"".equals(serialNum) && !openRequestSet.remove(serialNum)) {
                ULLog.e(TAG, "sendOpenAdvResult:请求已回调或已超时,不再回调:" + parms);
                return;
            }
        }
        JsonObject result = ULTool.copyJsonObject(parms);
        result.set("code", code);
        result.set("msg", msg);
        NorroViaManager.JsonRpcCall(ULCmd.REMSG_CMD_OPENADVRESULT, result);
    }

    private static String getSerialNum(JsonObject parms) {
        // A missing requestSerialNum reads as "".
        return ULTool.GetJsonVal(parms, "requestSerialNum", "");
    }

    // 点击/关闭回调不经过超时处理,直接去掉请求序号
    private static JsonObject copyWithoutSerialNum(JsonObject parms) {
        JsonObject result = ULTool.copyJsonObject(parms);
        // The serial number is stripped from the copy that is sent.
        result.remove("requestSerialNum");
        return result;
    }
}
