/*
 * Registers, at priority -1, a listener for eventExitGameWithoutThird that answers the game at
 * once with exit code 1. No channel is involved. The other module hooks do nothing and return
 * null.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.core.NorroViaManager;
import cn.norrovia.core.ULCmd;
import cn.norrovia.core.ULLog;
import cn.norrovia.core.ULModuleBase;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * 默认模块:没有渠道退出时直接确认退出
 */
public class ULDefaultModule extends ULModuleBase {
    private static final String TAG = "ULDefaultModule";

    @Override
    public void onInitModule() {
        ULLog.i(TAG, "onInitModule");
        ULEventDispatcher.getInstance().addEventListener("eventExitGameWithoutThird", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                // Null or non-object event data gives a new empty object, so the result is just
                // {"code":1}.
                JsonObject result = ULTool.copyJsonObject((JsonValue) event.data);
                // 1:确认退出
                result.set("code", 1);
                NorroViaManager.JsonRpcCall(ULCmd.REMSG_CMD_EXITGAME, result);
            }
        });
    }

    @Override
    public void onDisposeModule() {
    }

    @Override
    public String onJsonAPI(String paramInJson) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject baseChannelInfo) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String jsonRpcCallStr) {
        return null;
    }
}
