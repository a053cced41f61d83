// Stand-in for the UC game SDK (not served by any registry): base class of the event receivers.
package cn.gundam.sdk.shell.even;

/**
 * 事件接收者,子类用 @Subscribe(event = N) 标注接收事件的方法
 */
public class SDKEventReceiver {
}
