package cn.norrovia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import cn.norrovia.WithStandInServer;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.example.ExampleGameActivity;
import cn.norrovia.example.ExampleRun;
import cn.norrovia.utils.ULNotchPhone;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.timer.schedule.ScheduledManager;
import cn.norrovia.utils.timer.trigger.SimpleTrigger;

import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The core rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest extends WithStandInServer {
    @Test
    public void higherPriorityRunsFirstAndCanStopTheOther() {
        List<String> calls = new ArrayList<>();
        ULEventDispatcher.getInstance().addEventListener("eventCoreRulesTest", 1, event -> calls.add("low"));
        ULEventDispatcher.getInstance().addEventListener("eventCoreRulesTest", 5, event -> {
            calls.add("high:" + event.data);
            event.stopImmediatePropagation();
        });
        assertTrue(ULEventDispatcher.getInstance().dispatchEventWith("eventCoreRulesTest", "d"));
        assertEquals(Arrays.asList("high:d"), calls);
    }

    @Test
    public void openAdvNobodyListensToAnswersFailed() {
        AdvGame.launchOnce();
        int from = ExampleGameActivity.received.size();
        // ULUcAdv is the banner list's module but disables banners: eventShowBannerAdv has no listener
        NorroViaManager.JsonAPI("{\"cmd\":\"/c/openAdv\",\"data\":{\"advId\":\"4\",\"tag\":\"b\"}}");
        ExampleRun.settle();
        List<String> answers = ExampleGameActivity.received.subList(from, ExampleGameActivity.received.size());
        assertEquals(1, answers.size());
        JsonObject answer = JsonObject.readFrom(answers.get(0));
        assertEquals("/c/openAdvResult", answer.get("cmd").asString());
        JsonObject data = answer.get("data").asObject();
        assertEquals("4", data.get("advId").asString());
        assertEquals("b", data.get("tag").asString());
        assertEquals(0, data.get("code").asInt());
    }

    @Test
    public void copValueWinsOverConfigWhichWinsOverTheDefault() {
        ULCop.setCopJsonObject(new JsonObject().add("isCloseSplash", "true").add("advshowvideolist", "CopAdv"));
        assertTrue(ULTool.getCopOrConfigBoolean(ULCop.CLOSE_SPLASH, false));
        assertEquals("CopAdv", ULTool.getCopOrConfigString(ULCop.ADV_SHOW_VIDEO_LIST, "def"));
        ULCop.setCopJsonObject(new JsonObject());
        assertFalse(ULTool.getCopOrConfigBoolean(ULCop.CLOSE_SPLASH, true)); // cConfig.json: "false"
        assertEquals("ULUcAdv", ULTool.getCopOrConfigString(ULCop.ADV_SHOW_VIDEO_LIST, "def"));
        ULConfig.getConfigJsonObject().remove("b_sdk_adv_close_splash").remove("s_sdk_adv_show_video_list");
        assertTrue(ULTool.getCopOrConfigBoolean(ULCop.CLOSE_SPLASH, true));
        assertEquals("def", ULTool.getCopOrConfigString(ULCop.ADV_SHOW_VIDEO_LIST, "def"));
    }

    @Test
    public void simpleTriggerFiresOnceAtItsDateAndNotWhenCancelled() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        int[] runs = new int[2];
        long now = System.currentTimeMillis();
        ScheduledManager.getInstance().schedule(new SimpleTrigger("fire", new Date(now + 5000), trigger -> runs[0]++));
        ScheduledManager.getInstance().schedule(new SimpleTrigger("cancel", new Date(now + 5000), trigger -> runs[1]++));
        ScheduledManager.getInstance().cancel("cancel");
        main.idleFor(Duration.ofMillis(3000));
        assertEquals(0, runs[0]);
        main.idleFor(Duration.ofMillis(3000));
        assertEquals(1, runs[0]);
        main.idleFor(Duration.ofSeconds(60));
        assertEquals(1, runs[0]);
        assertEquals(0, runs[1]);
    }

    @Test
    public void initViewSetsTheMarginsFromTheNotchSize() {
        AdvGame.launchOnce();
        View withParams = new View(NorroViaManager.getGameActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(10, 10);
        params.setMargins(7, 7, 7, 7);
        withParams.setLayoutParams(params);
        View withoutParams = new View(NorroViaManager.getGameActivity());
        NorroViaManager.initView(withParams, withoutParams);
        int[] notch = ULNotchPhone.getNotchSize(NorroViaManager.getGameActivity()); // zeros: no cutout here
        for (View view : new View[]{withParams, withoutParams}) {
            FrameLayout.LayoutParams set = (FrameLayout.LayoutParams) view.getLayoutParams();
            assertEquals(Arrays.asList(notch[0], notch[1], notch[2], notch[3]),
                    Arrays.asList(set.topMargin, set.leftMargin, set.bottomMargin, set.rightMargin));
        }
    }
}
