/*
 * Opens the more-games page configured in cop by passing {"url": ...} to ULWebView. A missing or
 * empty URL only logs an error and opens nothing.
 */
package cn.norrovia.core;

import com.eclipsesource.json.JsonObject;

/**
 * UL更多游戏:用WebView打开cop配置的更多游戏页面
 */
public class ULMoreGame {
    private static final String TAG = "ULMoreGame";

    public static void showMoreGame() {
        String url = ULCop.getCopString(ULCop.UL_MORE_GAME_URL, "");
        if ("".equals(url)) {
            ULLog.e(TAG, "showMoreGame:未配置更多游戏地址");
            return;
        }
        JsonObject json = new JsonObject();
        json.set("url", url);
        ULWebView.ulWebView(json);
    }
}
