package cn.norrovia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.norrovia.example.ExampleGameActivity;
import cn.norrovia.example.ExampleRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 启动流程: 从桌面图标 ULPermissionActivity 一路走到游戏Activity */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void permissionLogoSplashThenTheGame() {
        // Registered before the launch so every Activity the chain creates is recorded, in the
        // order it was created.
        final List<Activity> created = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {
                created.add(a);
            }
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
        ExampleRun.launch();

        List<String> names = new ArrayList<>();
        for (Activity a : created) {
            names.add(a.getClass().getSimpleName());
        }
        // Order matters here: each screen in the chain starts the next one.
        assertEquals(Arrays.asList("ULPermissionActivity", "ULLogoActivity", "ULSplashActivity", "ExampleGameActivity"), names);
        // The first three screens must finish themselves so only the game stays; the game is left
        // running.
        for (Activity a : created.subList(0, 3)) {
            assertTrue(a + " finished", a.isFinishing());
        }
        assertTrue(ExampleRun.current.get() instanceof ExampleGameActivity);
        // The game's first answer must be the channel info; the message is also the assertion
        // text, so a failure shows what came first.
        assertTrue(ExampleGameActivity.received.get(0), ExampleGameActivity.received.get(0).startsWith("{\"cmd\":\"/c/channelInfoResult\""));
    }
}
