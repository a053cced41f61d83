package cn.norrovia.core;

import static cn.norrovia.core.AdvGame.api;
import static cn.norrovia.core.AdvGame.closed;
import static cn.norrovia.core.AdvGame.failed;
import static cn.norrovia.core.AdvGame.openAdv;
import static cn.norrovia.core.AdvGame.shown;
import static cn.norrovia.core.AdvGame.since;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import cn.norrovia.WithStandInServer;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.example.ExampleGameActivity;
import cn.norrovia.example.ExampleRun;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

/** /c/openAdv through the ad modules as the game calls NorroViaManager.JsonAPI. */
@RunWith(RobolectricTestRunner.class)
public class AdvJobsTest extends WithStandInServer {
    @Before
    public void startGame() {
        // ULAccountService reads the upload loop time once, when the game starts
        AdvGame.freshCop().set("accountLoopTime", "200");
        AdvGame.launchOnce();
    }

    /** Shown (no requestSerialNum), closed, and the statistics rows reach the server. */
    @Test
    public void videoAndInterstitialShowCloseAndPostRows() {
        assertEquals(asList(shown("1", "v1"), closed("1", "v1")), api(openAdv("1", "v1")));
        assertEquals(asList(shown("2", "i1"), closed("2", "i1")), api(openAdv("2", "i1")));
        AdvGame.awaitRow("\"video\",\"totalAdvRequest\"", "\"1\",\"v1\"");
        AdvGame.awaitRow("\"interstitial\",\"totalAdvRequest\"", "\"2\",\"i1\"");
    }

    /** ULUrlAdv opens cop url_ad_h5 in the SDK's WebView over the game. */
    @Test
    public void urlAdOpensCopPageOverTheGame() {
        String url = "http://127.0.0.1:8611/h5ad.html";
        assertEquals(singletonList(AdvGame.result("3", "u1", "\"url\":\"" + url + "\",\"code\":1,\"msg\":\"show adv success\"")),
                api(openAdv("3", "u1")));
        List<WebView> webViews = AdvGame.webViews();
        assertEquals(1, webViews.size());
        assertEquals(url, shadowOf(webViews.get(0)).getLastLoadedUrl());
    }

    /** An unknown advId, a banner (ULUcAdv disables them), a request while the same advId's is open. */
    @Test
    public void unknownBannerAndRepeatedRequestsGetCode0() {
        assertEquals(singletonList(failed("77", "n1")), api(openAdv("77", "n1")));
        assertEquals(singletonList(failed("4", "b1")), api(openAdv("4", "b1")));
        int from = ExampleGameActivity.received.size();
        NorroViaManager.JsonAPI(openAdv("1", "r1"));
        NorroViaManager.JsonAPI(openAdv("1", "r1"));
        ExampleRun.settle();
        assertEquals(asList(failed("1", "r1"), shown("1", "r1"), closed("1", "r1")), since(from));
    }

    /** The timeout and the open-result-once rule: code 0 after cop adv_timeout ms, nothing for the late answer. */
    @Test
    public void unansweredAdTimesOutOnce() {
        ULCop.getCopJsonObject().set("adv_timeout", "1000");
        final JsonObject[] held = new JsonObject[1];
        // a module before ULUcAdv that takes the request and never answers
        ULEventDispatcher.getInstance().addEventListener("eventShowVideoAdv", 100, event -> {
            if ("t1".equals(ULTool.GetJsonVal((JsonObject) event.data, "tag", ""))) {
                event.stopImmediatePropagation();
                held[0] = (JsonObject) event.data;
            }
        });
        int from = ExampleGameActivity.received.size();
        NorroViaManager.JsonAPI(openAdv("1", "t1"));
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idleFor(Duration.ofMillis(900));
        assertTrue(since(from).isEmpty());
        main.idleFor(Duration.ofMillis(200));
        List<String> timeout = singletonList(AdvGame.result("1", "t1", "\"code\":0,\"msg\":\"show adv timeout\""));
        assertEquals(timeout, since(from));
        // its late answer
        ULCallBackManager.getInstance().callBackEntry("late", "video", ULCallBackManager.CallBackType.show, held[0]);
        ExampleRun.settle();
        assertEquals(timeout, since(from));
    }
}
