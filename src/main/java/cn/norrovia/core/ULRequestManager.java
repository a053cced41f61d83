/*
 * Tracks in-flight ad requests in a static map from "cmd_advId" to the request's serial number.
 * createRequestTask records an entry, getRequestTaskState checks for one, and destroyRequestTask
 * removes it when a matching open-ad result arrives. Every map access synchronizes on the map
 * itself, so calls from different threads see one consistent state.
 */
package cn.norrovia.core;

import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.HashMap;

/**
 * 请求任务管理:记录正在进行的广告请求(cmd_advId),返回结果后移除
 */
public class ULRequestManager {
    private static final String TAG = "ULRequestManager";

    // 进行中的请求: cmd_advId -> requestSerialNum
    private static final HashMap<String, String> requestTaskMap = new HashMap<>();

    /**
     * 创建请求任务
     *
     * @param paramInJson {"cmd":"/c/openAdv","data":{"advId":"1",...}}
     */
    public static void createRequestTask(String paramInJson) {
        // Malformed JSON or a missing cmd or data field throws inside the try. The error is only
        // logged and nothing is recorded.
        try {
            JsonObject json = JsonObject.readFrom(paramInJson);
            String cmd = json.get("cmd").asString();
            JsonObject data = json.get("data").asObject();
            // A missing advId yields a key ending in "_", so all such requests for one cmd share a
            // single entry.
            String key = cmd + "_" + ULTool.GetJsonVal(data, "advId", "");
            synchronized (requestTaskMap) {
                requestTaskMap.put(key, ULTool.GetJsonVal(data, "requestSerialNum", ""));
            }
            ULLog.i(TAG, "createRequestTask:" + key);
        } catch (Exception e) {
            ULLog.e(TAG, "createRequestTask error:" + paramInJson);
        }
    }

    /**
     * 请求是否正在进行
     */
    public static boolean getRequestTaskState(String cmd, JsonObject parms) {
        // The key must be built exactly as createRequestTask builds it, from the same cmd string
        // and advId, or the lookup misses.
        String key = cmd + "_" + ULTool.GetJsonVal(parms, "advId", "");
        synchronized (requestTaskMap) {
            return requestTaskMap.containsKey(key);
        }
    }

    /**
     * 收到结果后移除请求任务: /c/openAdvResult 移除对应的 /c/openAdv_advId
     *
     * @param rpcCallJson {"cmd":"/c/openAdvResult","data":{...}}
     */
    public static void destroyRequestTask(String rpcCallJson) {
        try {
            JsonObject json = JsonObject.readFrom(rpcCallJson);
            JsonValue cmd = json.get("cmd");
            JsonValue data = json.get("data");
            // Results whose cmd is not a string or whose data is not an object are ignored
            // silently.
            if (cmd == null || !cmd.isString() || data == null || !data.isObject()) {
                return;
            }
            if (ULCmd.REMSG_CMD_OPENADVRESULT.equals(cmd.asString())) {
                // Only open-ad results clear a task. The key uses the open-ad request cmd, not the
                // result cmd that arrived.
                String key = ULCmd.MSG_CMD_OPENADV + "_" + ULTool.GetJsonVal(data.asObject(), "advId", "");
                String serialNum = ULTool.GetJsonVal(data.asObject(), "requestSerialNum", "");
                synchronized (requestTaskMap) {
                    String taskSerialNum = requestTaskMap.get(key);
                    // 重复请求的失败结果不移除正在进行的请求
                    if (taskSerialNum != null && ("".equals(serialNum) || "".equals(taskSerialNum) || serialNum.equals(taskSerialNum))) {
                        requestTaskMap.remove(key);
                        ULLog.i(TAG, "destroyRequestTask:" + key);
                    }
                }
            }
        } catch (Exception e) {
            ULLog.e(TAG, "destroyRequestTask error:" + rpcCallJson);
        }
    }
}
