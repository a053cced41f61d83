/*
 * Sets up a cop in which ULUcAdv has no interstitial or splash placement and the nested Next
 * module follows it in the interstitial and banner show lists, then checks where ad requests end
 * up. A listener on the statistics event records ULUcAdv's action column into calls, and Next
 * appends its own entries there. Each test therefore reads the order in which the modules were
 * reached. The listening flag adds that listener once, and calls is cleared after each launch so
 * only a test's own requests count.
 */
package cn.norrovia.module.sdk;

import static cn.norrovia.core.AdvGame.api;
import static cn.norrovia.core.AdvGame.failed;
import static cn.norrovia.core.AdvGame.openAdv;
import static cn.norrovia.core.AdvGame.shown;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.norrovia.WithStandInServer;
import cn.norrovia.core.AdvGame;
import cn.norrovia.core.ULModuleBaseAdv;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.example.ExampleGameActivity;
import cn.norrovia.example.ExampleRun;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * ULUcAdv's interstitial and splash placements left empty, and a second ad module after it in the cop
 * show lists: falling to the next module, priority order, isStopDispatch, disabled types, the splash without an ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvFallbackTest extends WithStandInServer {
    /**
     * Static so that the nested Next module, which holds no reference to the test, can append to
     * it, and so that it is shared with the listener that outlives each test.
     */
    private static final List<String> calls = new ArrayList<>();
    /**
     * The dispatcher is a singleton. Without this flag every test would add another listener, and
     * each row would be recorded once per listener.
     */
    private static boolean listening;

    @Before
    public void startGame() {
        // read by the splash (initAdv) when the game starts
        JsonObject cop = AdvGame.freshCop();
        // Empty placement ids leave ULUcAdv with no interstitial or splash to show.
        cop.set("s_sdk_adv_uc_interid", "").set("s_sdk_adv_uc_splashid", "");
        // Each list holds two module names joined by an underscore: ULUcAdv first, then this
        // nested class by its binary name.
        cop.set("advshowinterlist", "ULUcAdv_AdvFallbackTest$Next").set("advshowbannerlist", "ULUcAdv_AdvFallbackTest$Next");
        AdvGame.launchOnce();
        if (!listening) {
            listening = true;
            // ULUcAdv's statistics rows tell when it starts and when it fails (after handing the ad on)
            ULEventDispatcher.getInstance().addEventListener("eventULAccountTask", 0, event -> {
                // In the row, index 1 is the module name and index 3 is the action, such as
                // branchAdvRequest or failed.
                String[] row = (String[]) event.data;
                if ("ULUcAdv".equals(row[1])) {
                    calls.add("ULUcAdv " + row[3]);
                }
            });
        }
        // Clearing after launch drops the rows the splash wrote during the start.
        calls.clear();
    }

    @Test
    public void splashThatNoModuleShowsStillStartsTheGame() {
        assertTrue(ExampleRun.current.get() instanceof ExampleGameActivity);
        // AdvGame.result builds the answer with userData x. The splash answer has an empty
        // userData, so the expected text is rewritten before it is looked up.
        assertTrue(ExampleGameActivity.received.contains(AdvGame.result("999", "sdk_splash", "\"code\":0,\"msg\":\"show adv failed\"")
                .replace("\"userData\":\"x\"", "\"userData\":\"\"")));
    }

    @Test
    public void emptyPlacementFallsToTheNextModuleThenCode0() {
        // Ad 2 goes through ULUcAdv, then on to Next, which passes it on again. ULUcAdv's failed
        // row comes last, and the game gets a single failed answer.
        assertEquals(singletonList(failed("2", "e1")), api(openAdv("2", "e1")));
        assertEquals(asList("ULUcAdv branchAdvRequest", "Next interstitial", "ULUcAdv failed"), calls);
    }

    @Test
    public void isStopDispatchEndsAtTheFailingModule() {
        // Inserts isStopDispatch:true into the data object by replacing the closing braces. The
        // answer echoes the flag after userData, and Next is never reached.
        String stop = openAdv("2", "s1").replace("}}", ",\"isStopDispatch\":true}}");
        assertEquals(singletonList(failed("2", "s1").replace("\"x\",", "\"x\",\"isStopDispatch\":true,")), api(stop));
        assertEquals(asList("ULUcAdv branchAdvRequest", "ULUcAdv failed"), calls);
    }

    @Test
    public void typeDisabledInAModuleGoesToTheNext() {
        // Ad 4 is a banner, and ULUcAdv writes no row for it. Next shows it, so the game gets a
        // shown answer.
        assertEquals(singletonList(shown("4", "d1")), api(openAdv("4", "d1")));
        assertEquals(singletonList("Next banner"), calls);
    }

    /** An ad module listed after ULUcAdv: hands interstitials on, shows banners. */
    public static class Next extends ULModuleBaseAdv {
        @Override
        public void showInterstitialAdv(JsonValue json) {
            calls.add("Next interstitial");
            // The third argument is false, and nothing is listed after Next, so passing on leads
            // to the failed answer that emptyPlacementFallsToTheNextModuleThenCode0 expects.
            showNextAdv(advType.typeInterstitial, json.asObject(), false);
        }

        @Override
        public void showBannerAdv(JsonValue json) {
            calls.add("Next banner");
            // showAdv is what produces the shown answer for ad 4.
            showAdv(advType.typeBanner, json.asObject());
        }

        /**
         * The remaining members are empty or return null, because these tests route only
         * interstitials and banners through Next.
         */
        @Override
        public void onConstructorAdv() {
        }

        @Override
        public void initModuleAdv() {
        }

        @Override
        public void showSplashAdv(JsonValue json) {
        }

        @Override
        public void showVideoAdv(JsonValue json) {
        }

        @Override
        public void showEmbeddedAdv(JsonValue json) {
        }

        @Override
        public void showGiftAdv(JsonValue json) {
        }

        @Override
        public void showIconAdv(JsonValue json) {
        }

        @Override
        public void showUrlAdv(JsonValue json) {
        }

        @Override
        public void closeAdv(JsonValue json) {
        }

        @Override
        public void onShowSuccess(advType type) {
        }

        @Override
        public void onShowFailed(advType type) {
        }

        @Override
        public void onShowCancel(advType type) {
        }

        @Override
        public void onInitModule() {
        }

        @Override
        public void onDisposeModule() {
        }

        @Override
        public String onJsonAPI(String paramInJson) {
            return null;
        }

        @Override
        public JsonObject onResultChannelInfo(JsonObject baseChannelInfo) {
            return null;
        }

        @Override
        public String onJsonRpcCall(String jsonRpcCallStr) {
            return null;
        }
    }
}
