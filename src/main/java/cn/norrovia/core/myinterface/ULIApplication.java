/*
 * Application-level callbacks a module implements: create, configuration change, low memory and
 * base-context attach.
 */
package cn.norrovia.core.myinterface;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 模块的 Application 生命周期接口
 *
 */
public interface ULIApplication {

    void onFakeCreate();

    void onFakeConfigurationChanged(Configuration newConfig);

    void onFakeLowMemory();

    void onFakeAttachBaseContext(Context base);
}
