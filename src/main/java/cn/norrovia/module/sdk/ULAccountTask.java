/*
 * Starts the stats service when the cop or config switch allows it (on by default) and relays
 * stats records to it. Records arrive through eventULAccountTask or direct postData calls. They
 * are held in a queue until ULAccountService.writeHandler exists, then flushed in order ahead of
 * the new record, each as its own message. Resume and pause events map to appOnline and
 * appOffline, and destroy is re-dispatched as eventULAccountServiceDestroy.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.norrovia.account.ULAccountService;
import cn.norrovia.core.ULCop;
import cn.norrovia.core.ULLog;
import cn.norrovia.core.ULModuleBase;
import cn.norrovia.core.NorroViaManager;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;

/**
 * 用户数据统计模块
 */
public class ULAccountTask extends ULModuleBase {
    private static final String TAG = "ULAccountTask";

    // 统计服务未启动前上报的数据，等服务启动后按顺序补发
    private static final ArrayList<String[]> waitDataList = new ArrayList<String[]>();

    @Override
    public void onInitModule() {
        ULLog.i(TAG, "init");
        if (ULTool.getCopOrConfigBoolean(ULCop.OPEN_ACCOUNT_SYSTEM, true)) {
            // 启动统计服务
            Activity activity = NorroViaManager.getGameActivity();
            // Without a game activity the service is not started, and records keep queuing while
            // writeHandler stays null.
            if (activity != null) {
                activity.startService(new Intent(activity, ULAccountService.class));
            }
        } else {
            ULLog.e(TAG, "用户数据统计已关闭");
        }
        // Listeners are added even when the switch is off, so records still reach postData.
        addListener();
    }

    private void addListener() {
        ULEventDispatcher.getInstance().addEventListener("eventULAccountTask", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                // The event data must be a String[]. The dispatcher passes a lone String[] through
                // whole; any other type throws ClassCastException here.
                postData((String[]) event.data);
            }
        });
        ULEventDispatcher.getInstance().addEventListener("eventOnResume", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                ULAccountService.appOnline();
            }
        });
        ULEventDispatcher.getInstance().addEventListener("eventOnPause", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                ULAccountService.appOffline();
            }
        });
        ULEventDispatcher.getInstance().addEventListener("eventOnDestroy", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                // The bare null becomes the varargs array, so listeners of the destroy event
                // receive null data.
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountServiceDestroy", null);
            }
        });
    }

    /**
     * 上报一条统计数据：交给统计服务的写线程
     */
    public static synchronized void postData(String... data) {
        if (data == null) {
            return;
        }
        Handler handler = ULAccountService.writeHandler;
        // Example: two posts made before the service is ready are queued. A third post made after
        // writeHandler is set sends the first, second and third records in that order.
        if (handler == null) {
            // 服务还没启动，先存起来
            waitDataList.add(data);
            return;
        }
        // 先补发之前存下的数据
        for (String[] waitData : waitDataList) {
            sendData(handler, waitData);
        }
        // The queue is cleared only after every queued record has been sent, which keeps the
        // original order.
        waitDataList.clear();
        sendData(handler, data);
    }

    private static void sendData(Handler handler, String[] data) {
        // Message.obtain takes a message from the pool. Each record travels in its own message
        // with what 1 and the array under "postDataArray".
        Message msg = Message.obtain();
        msg.what = 1;
        Bundle bundle = new Bundle();
        bundle.putStringArray("postDataArray", data);
        msg.setData(bundle);
        handler.sendMessage(msg);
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
