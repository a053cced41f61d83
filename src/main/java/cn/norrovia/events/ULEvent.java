/*
 * Carries an event type and payload through ULEventDispatcher. One instance is handed to every
 * listener in a dispatch, so stopping propagation in one listener skips all later ones.
 */
package cn.norrovia.events;

/**
 * 事件对象
 */
public class ULEvent {

    public String type;
    public Object data;

    private boolean stopped = false;

    public ULEvent(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    /**
     * 停止事件传播,后面的监听者不再收到
     */
    public void stopImmediatePropagation() {
        stopped = true;
    }

    /**
     * Package-private so that only the dispatcher checks it, after each listener returns.
     */
    boolean isStopped() {
        return stopped;
    }

    public interface EventCallBack {
        void callEvent(ULEvent event);
    }
}
