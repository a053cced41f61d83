/*
 * Declares one callback for each lifecycle stage of a splash activity, from create through
 * restart.
 */
package cn.norrovia.core.myinterface;

/**
 * SplashActivity 生命周期接口
 *
 */
public interface ULISplashLifeCycle {

    void onSplashCreate();

    void onSplashStart();

    void onSplashResume();

    void onSplashPause();

    void onSplashStop();

    void onSplashDestroy();

    void onSplashRestart();
}
