/*
 * Process-wide singleton that maps each event type to a list of listeners sorted by descending
 * priority. addEventListener inserts each listener in order. dispatchEventWith copies the list
 * under the lock, unwraps the payload, and calls the listeners outside the lock until one stops
 * propagation.
 */
package cn.norrovia.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 事件分发:优先级高的先收到,优先级相同按添加顺序
 */
public class ULEventDispatcher {

    private static final String TAG = "ULEventDispatcher";

    private static ULEventDispatcher instance = null;

    /**
     * The lists are read and changed only while holding this map's lock.
     */
    private final HashMap<String, List<Listener>> listenerMap = new HashMap<>();

    private static class Listener {
        final int priority;
        final ULEvent.EventCallBack callBack;

        Listener(int priority, ULEvent.EventCallBack callBack) {
            this.priority = priority;
            this.callBack = callBack;
        }
    }

    /**
     * Created lazily; the synchronized method ensures only one instance exists.
     */
    public static synchronized ULEventDispatcher getInstance() {
        if (instance == null) {
            instance = new ULEventDispatcher();
        }
        return instance;
    }

    public void addEventListener(String type, int priority, ULEvent.EventCallBack callBack) {
        // A null type or callback is ignored without error. The same callback added twice is
        // stored twice and called twice.
        if (type == null || callBack == null) {
            return;
        }
        synchronized (listenerMap) {
            List<Listener> list = listenerMap.get(type);
            if (list == null) {
                list = new ArrayList<>();
                listenerMap.put(type, list);
            }
            // 插在同优先级的最后
            int index = list.size();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).priority < priority) {
                    index = i;
                    break;
                }
            }
            list.add(index, new Listener(priority, callBack));
        }
    }

    /**
     * 分发事件
     *
     * @return 是否有监听者收到
     */
    public boolean dispatchEventWith(String type, Object... data) {
        List<Listener> copy;
        synchronized (listenerMap) {
            List<Listener> list = listenerMap.get(type);
            if (list == null || list.isEmpty()) {
                return false;
            }
            // 复制一份,分发中可能有新的监听加入
            copy = new ArrayList<>(list);
        }

        Object eventData;
        // Data is null when a caller passes a bare null, which Java takes as the varargs array
        // itself. Listeners then get null.
        if (data == null) {
            eventData = null;
        } else if (data.length == 1 && data.getClass() == Object[].class) {
            eventData = data[0];
        } else {
            eventData = data;
        }

        ULEvent event = new ULEvent(type, eventData);
        for (Listener listener : copy) {
            // Callbacks run on the dispatching thread without the lock, so they may add listeners.
            // New listeners take effect from the next dispatch.
            listener.callBack.callEvent(event);
            if (event.isStopped()) {
                break;
            }
        }
        // True whenever listeners existed, even if one of them stopped propagation.
        return true;
    }
}
