/*
 * Base class for SDK modules that wires each instance into ULEventDispatcher from its constructor.
 * Every module listens for eventOnInitSdkInMainActivity and then runs onInitModule followed by
 * onResultChannelInfo with NorroViaManager.baseChannelInfo. A module implementing ULILifeCycle or
 * ULISplashLifeCycle also gets one listener per main or splash lifecycle event. Each of those
 * listeners goes through callLifeCycle, which maps the event name to the interface method and
 * unpacks event.data for methods that take arguments. Subclasses supply the abstract hooks for
 * init, disposal, JSON API calls, channel info and RPC calls.
 */
package cn.norrovia.core;

import android.content.Intent;
import android.content.res.Configuration;

import cn.norrovia.core.myinterface.ULILifeCycle;
import cn.norrovia.core.myinterface.ULISplashLifeCycle;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.JsonObject;

/**
 * 模块基类。
 * 构造方法中只注册事件监听(子类字段此时尚未赋值,不能调用子类方法):
 * 主Activity初始化事件 -> onInitModule、onResultChannelInfo;
 * 实现了生命周期接口的模块再接收对应的生命周期事件。
 */
public abstract class ULModuleBase {
    private static final String TAG = "ULModuleBase";

    /**
     * Every listener registered in this class uses this one priority.
     */
    private static final int LISTENER_PRIORITY = -1;

    // 主Activity生命周期事件(ULILifeCycle)
    private static final String[] LIFE_CYCLE_EVENTS = {
            "eventOnStart", "eventOnResume", "eventOnPause", "eventOnStop", "eventOnRestart", "eventOnDestroy",
            "eventOnActivityResult", "eventOnBackPressed", "eventOnConfigurationChanged", "eventOnAttachedToWindow",
            "eventOnNewIntent"
    };

    // 闪屏Activity生命周期事件(ULISplashLifeCycle)
    private static final String[] SPLASH_LIFE_CYCLE_EVENTS = {
            "eventOnSplashStart", "eventOnSplashRestart", "eventOnSplashResume", "eventOnSplashPause",
            "eventOnSplashStop", "eventOnSplashDestroy"
    };

    public ULModuleBase() {
        // The callback runs only when the event fires, after construction has finished, so
        // subclass fields are set by then; the JsonObject returned by onResultChannelInfo is not
        // used here.
        ULEventDispatcher.getInstance().addEventListener("eventOnInitSdkInMainActivity", LISTENER_PRIORITY, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                onInitModule();
                onResultChannelInfo(NorroViaManager.baseChannelInfo);
            }
        });
        // A module implementing both interfaces gets all 17 lifecycle listeners, 11 main and 6
        // splash, in addition to the init listener.
        if (this instanceof ULILifeCycle) {
            for (String type : LIFE_CYCLE_EVENTS) {
                addLifeCycleListener(type);
            }
        }
        if (this instanceof ULISplashLifeCycle) {
            for (String type : SPLASH_LIFE_CYCLE_EVENTS) {
                addLifeCycleListener(type);
            }
        }
    }

    private void addLifeCycleListener(final String type) {
        // type is captured per listener, so each event name gets its own callback that knows which
        // method to call.
        ULEventDispatcher.getInstance().addEventListener(type, LISTENER_PRIORITY, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                callLifeCycle(type, event.data);
            }
        });
    }

    /**
     * 按事件名调用模块对应的生命周期方法
     */
    private void callLifeCycle(String type, Object data) {
        // Each cast matches the interface check that registered that event name, so a case is
        // reached only for a module implementing that interface.
        switch (type) {
            case "eventOnStart":
                ((ULILifeCycle) this).onStart();
                break;
            case "eventOnResume":
                ((ULILifeCycle) this).onResume();
                break;
            case "eventOnPause":
                ((ULILifeCycle) this).onPause();
                break;
            case "eventOnStop":
                ((ULILifeCycle) this).onStop();
                break;
            case "eventOnRestart":
                ((ULILifeCycle) this).onRestart();
                break;
            case "eventOnDestroy":
                ((ULILifeCycle) this).onDestroy();
                break;
            case "eventOnActivityResult":
                // data: Object[]{requestCode, resultCode, Intent}
                if (data instanceof Object[] && ((Object[]) data).length == 3) {
                    Object[] args = (Object[]) data;
                    ((ULILifeCycle) this).onActivityResult((Integer) args[0], (Integer) args[1], (Intent) args[2]);
                } else {
                    ULLog.e(TAG, "eventOnActivityResult: 参数错误 " + data);
                }
                break;
            case "eventOnBackPressed":
                ((ULILifeCycle) this).onBackPressed();
                break;
            case "eventOnConfigurationChanged":
                ((ULILifeCycle) this).onConfigurationChanged(data instanceof Configuration ? (Configuration) data : null);
                break;
            case "eventOnAttachedToWindow":
                ((ULILifeCycle) this).onAttachedToWindow();
                break;
            case "eventOnNewIntent":
                ((ULILifeCycle) this).onNewIntent(data instanceof Intent ? (Intent) data : null);
                break;
            case "eventOnSplashStart":
                ((ULISplashLifeCycle) this).onSplashStart();
                break;
            case "eventOnSplashRestart":
                ((ULISplashLifeCycle) this).onSplashRestart();
                break;
            case "eventOnSplashResume":
                ((ULISplashLifeCycle) this).onSplashResume();
                break;
            case "eventOnSplashPause":
                ((ULISplashLifeCycle) this).onSplashPause();
                break;
            case "eventOnSplashStop":
                ((ULISplashLifeCycle) this).onSplashStop();
                break;
            case "eventOnSplashDestroy":
                ((ULISplashLifeCycle) this).onSplashDestroy();
                break;
            default:
                // Event names not listed here are ignored.
                break;
        }
    }

    /**
     * 主Activity初始化时调用,模块在此注册监听、初始化第三方sdk
     */
    public abstract void onInitModule();

    public abstract void onDisposeModule();

    public abstract String onJsonAPI(String paramInJson);

    /**
     * 向基础渠道信息中添加本模块的信息
     */
    public abstract JsonObject onResultChannelInfo(JsonObject baseChannelInfo);

    public abstract String onJsonRpcCall(String jsonRpcCallStr);
}
