/*
 * Receives the outcome of fetching a native ad resource. Both methods get back the game JSON and
 * the ad parameter the request started with.
 */
package cn.norrovia.core.myinterface;

import com.eclipsesource.json.JsonObject;

/**
 * 原生广告资源获取回调
 *
 */
public interface ULINativeAdvItemCallback {

    void onGetItemSuccessed(JsonObject gameJson, Object response, String advParam);

    void onGetItemFailed(JsonObject gameJson, Object response, String advParam, Object error);
}
