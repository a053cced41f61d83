/*
 * Implemented by ad modules to create a native ad item for an activity and ad parameter, reporting
 * through the given callback.
 */
package cn.norrovia.core.myinterface;

import android.app.Activity;

/**
 * 原生广告资源提供者(由广告模块实现)
 *
 */
public interface ULINativeAdvItemProvider {

    ULINativeAdvItem getItem(Activity activity, String advParam, ULINativeAdvItemCallback callback);
}
