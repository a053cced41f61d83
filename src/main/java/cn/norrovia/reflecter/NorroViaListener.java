/*
 * Receives the SDK's callback messages to the game as strings.
 */
package cn.norrovia.reflecter;

/**
 * 游戏接收SDK回调的监听
 */
public interface NorroViaListener {
    void onResponse(String msg);
}
