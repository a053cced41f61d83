/*
 * Launches the example game once with a fresh cop whose accountLoopTime is 200, then checks that
 * the game activity is current after the splash and that ULUcAdv wrote a splash success row for ad
 * 999.
 */
package cn.norrovia.core;

import static org.junit.Assert.assertTrue;

import cn.norrovia.WithStandInServer;
import cn.norrovia.example.ExampleGameActivity;
import cn.norrovia.example.ExampleRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launch's splash shows ad 999 through ULUcAdv, then the game starts (no ad: AdvFallbackTest). */
@RunWith(RobolectricTestRunner.class)
public class SplashTest extends WithStandInServer {
    @Test
    public void splashShowsAd999ThenStartsTheGame() {
        AdvGame.freshCop().set("accountLoopTime", "200");
        AdvGame.launchOnce();
        assertTrue(ExampleRun.current.get() instanceof ExampleGameActivity);
        // The first fragment holds the module, ad type and result columns, and the second holds
        // the ad id and the source of the splash.
        AdvGame.awaitRow("\"ULUcAdv\",\"splash\",\"success\"", "\"999\",\"sdk_splash\"");
    }
}
