/*
 * A native ad resource that is loaded with the game's JSON parameters.
 */
package cn.norrovia.core.myinterface;

import com.eclipsesource.json.JsonObject;

/**
 * 原生广告资源
 *
 */
public interface ULINativeAdvItem {

    void load(JsonObject gameJson);
}
