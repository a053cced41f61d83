/*
 * Callbacks a module implements to follow the game's main Activity. There is one method for each
 * lifecycle stage, plus activity results, back press, configuration change, window attach and new
 * intents.
 */
package cn.norrovia.core.myinterface;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * 游戏主 Activity 生命周期接口
 *
 */
public interface ULILifeCycle {

    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();

    void onConfigurationChanged(Configuration configuration);

    void onAttachedToWindow();

    void onNewIntent(Intent intent);
}
