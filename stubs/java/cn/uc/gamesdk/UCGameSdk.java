// Stand-in for the UC game SDK (not served by any registry): init, pay and exit answered through @Subscribe events.
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class UCGameSdk {
    // 事件号
    private static final int EVENT_INIT_SUCC = 1;
    private static final int EVENT_INIT_FAILED = 2;
    private static final int EVENT_PAY_SUCC = 7;
    private static final int EVENT_PAY_FAILED = 8;
    private static final int EVENT_EXIT_SUCC = 15;
    private static final int EVENT_EXIT_CANCELED = 16;

    private static final UCGameSdk DEFAULT_SDK = new UCGameSdk();

    private final List<SDKEventReceiver> receivers = new ArrayList<>();
    private boolean isInit = false;
    private boolean payResultForTest = false;
    private boolean exitCancelForTest = false;

    public static UCGameSdk defaultSdk() {
        return DEFAULT_SDK;
    }

    public synchronized void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public synchronized void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    /**
     * 仅供测试:true 时支付回调成功(7),默认回调未支付(8)
     */
    public void setPayResultForTest(boolean paid) {
        payResultForTest = paid;
    }

    /**
     * 仅供测试:true 时退出回调取消(16),默认回调确认退出(15)
     */
    public void setExitCancelForTest(boolean cancel) {
        exitCancelForTest = cancel;
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        Object gameParams = params == null ? null : params.get("gameParams");
        if (gameParams instanceof ParamInfo && ((ParamInfo) gameParams).getGameId() > 0) {
            isInit = true;
            post(EVENT_INIT_SUCC, null);
        } else {
            isInit = false;
            post(EVENT_INIT_FAILED, "gameId is invalid");
        }
    }

    public void pay(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        if (!isInit) {
            throw new AliNotInitException();
        }
        if (activity == null) {
            throw new AliLackActivityException();
        }
        // Unlike the UC SDK, which opens its own payment screen and reports what the player did
        // there, this stub shows nothing and at once posts success (7) or failure (8) as chosen by
        // setPayResultForTest.
        if (payResultForTest) {
            Bundle data = new Bundle();
            if (params != null) {
                data.putString("cp_order_id", String.valueOf(params.get("cp_order_id")));
                data.putString("order_amount", String.valueOf(params.get("order_amount")));
            }
            post(EVENT_PAY_SUCC, data);
        } else {
            post(EVENT_PAY_FAILED, "user did not pay");
        }
    }

    public void exit(Activity activity, SDKParams params) {
        // The UC SDK asks the player through its own exit dialog, while this stub shows none, and
        // the answer depends only on setExitCancelForTest.
        if (exitCancelForTest) {
            post(EVENT_EXIT_CANCELED, "exit canceled");
        } else {
            post(EVENT_EXIT_SUCC, "exit confirmed");
        }
    }

    // 在主线程把事件发给所有接收者
    private void post(final int event, final Object arg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<SDKEventReceiver> copy;
                synchronized (UCGameSdk.this) {
                    copy = new ArrayList<>(receivers);
                }
                for (SDKEventReceiver receiver : copy) {
                    deliver(receiver, event, arg);
                }
            }
        });
    }

    private static void deliver(SDKEventReceiver receiver, int event, Object arg) {
        for (Class<?> c = receiver.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null || subscribe.event() != event) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    if (method.getParameterTypes().length == 1) {
                        method.invoke(receiver, arg);
                    } else {
                        method.invoke(receiver);
                    }
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
