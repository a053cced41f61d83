/*
 * Shows a launch screen that may open a splash ad and then hands off to the game's main activity.
 * onCreate sets the orientation from config, sets up the ad module, optionally sets the splash
 * layout, then either opens the ad with id SPLASH_ADV_ID or calls removeULSplash at once. The
 * static splashActivity reference is what removeULSplash uses to start the configured
 * main_activity and finish this screen. Each lifecycle callback is rebroadcast as a named event
 * through ULEventDispatcher.
 */
package cn.norrovia.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Window;

import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.CPResourceUtil;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.timer.trigger.SimpleTrigger;

import com.eclipsesource.json.JsonObject;

public class ULSplashActivity extends Activity {

    private static final String TAG = "ULSplashActivity";
    //添加一个静态变量用来接收 ULSplashActivity 引用。
    public static ULSplashActivity splashActivity = null;
    private static SimpleTrigger task = null;


    /**
     * Ad id of the splash ad; ULTimeOut compares against this same constant to skip timeout
     * handling for it.
     */
    public static final String SPLASH_ADV_ID = "999";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishing this instance lets the static removeULSplash reach it later; it stays
        // non-null until the hand-off clears it.
        splashActivity  = this;

        requestWindowFeature(Window.FEATURE_NO_TITLE);  //隐藏标题

        //游戏配置为横屏而闪屏配置为竖屏时，闪屏页切换为竖屏
        String orientation = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "screen_orientation", "");
        // The splash setting falls back to the game's own orientation, so with no splash setting
        // the two match and the check below leaves the declared orientation alone.
        String splashOrientation = ULTool.getCopOrConfigString("s_sdk_adv_splash_orientation", orientation);
        if("landscape".equals(orientation) && "portrait".equals(splashOrientation)){
            splashActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Runs before the layout and showSplashAdv so the ad module is set up before an ad can be
        // opened.
        initAdv();

        String isSetContentViewStr = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_adv_splash_setcontentview", "true");
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other configured
        // value, such as "yes", skips the layout.
        boolean isSetContentView = Boolean.parseBoolean(isSetContentViewStr);
        if(isSetContentView){
            setContentView(CPResourceUtil.getLayoutId(this, "ul_splash_layout"));
        }

        showSplashAdv();
    }

    private void initAdv() {
        NorroViaManager.initAdv();
    }

    private void showSplashAdv() {
        //闪屏广告cop是否关闭,默认关闭广告
        boolean isCopCloseSplash = ULTool.getCopOrConfigBoolean(ULCop.CLOSE_SPLASH, true);
        // Because the default is true, no ad opens unless the setting is explicitly false, and the
        // splash is replaced right away through the else branch.
        if (!isCopCloseSplash) {//闪屏广告是否关闭,true关闭广告，false打开广告.

            JsonObject json = new JsonObject();
            json.set("advId", SPLASH_ADV_ID);
            json.set("tag", "sdk_splash");
            json.set("userData", "");

            // If this request reaches ULTimeOut, no timer is armed for it, because that class
            // returns early for SPLASH_ADV_ID.
            NorroViaManager.openAdv(json);
        } else {
            removeULSplash();
        }
    }

    /**
     * 移除闪屏页.
     */
    static public void removeULSplash() {

        // Posting to the main looper lets any thread call this, while the activity calls inside
        // still run on the UI thread.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checking for null and clearing the field at the end means only the first posted
                // call starts the game activity; later calls find null and do nothing.
                if (splashActivity != null) {

                    Class startActivity = null;
                    // main_activity must be present in config; it holds the class name loaded and
                    // started next.
                    String gameActivity = ULConfig.getConfigJsonObject().get("main_activity").asString();
                    try {
                        startActivity = Class.forName(gameActivity);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent();
                    intent.setClass(splashActivity, startActivity);
                    splashActivity.startActivity(intent);
                    // Finishing takes the splash off the back stack, so leaving the game does not
                    // come back to it.
                    splashActivity.finish();
                    splashActivity = null;
                }
            }
        });
    }

    // 生命周期方法获取
    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle callback sends a matching event name with no payload, so other modules
        // can follow the splash screen's state.
        ULEventDispatcher.getInstance().dispatchEventWith("eventOnSplashStart", null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ULEventDispatcher.getInstance().dispatchEventWith("eventOnSplashRestart", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ULEventDispatcher.getInstance().dispatchEventWith("eventOnSplashResume", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ULEventDispatcher.getInstance().dispatchEventWith("eventOnSplashPause", null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ULEventDispatcher.getInstance().dispatchEventWith("eventOnSplashStop", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ULEventDispatcher.getInstance().dispatchEventWith("eventOnSplashDestroy", null);
    }

    //添加对按键的监听,不让闪屏页处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 支持按下 Home/Back 键时不销毁
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Consuming the key keeps Back from finishing the splash before the hand-off to the
            // game activity.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
