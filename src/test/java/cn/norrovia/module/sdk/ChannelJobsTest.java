/*
 * Starts the game through GameHarness before each test and checks the channel jobs that ULUc takes
 * on from NorroViaManager.JsonAPI. These are the answers released when the game sets its version,
 * the channel info, pay through the UC SDK, and exit. The UC SDK is switched by its test setters
 * to pay or to cancel an exit. Each test that changes the SDK or NorroViaManager.baseChannelInfo
 * restores the default value in a finally block, so later tests start from the default.
 */
package cn.norrovia.module.sdk;

import static cn.norrovia.GameHarness.api;
import static cn.norrovia.GameHarness.only;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.norrovia.WithStandInServer;
import cn.norrovia.GameHarness;
import cn.norrovia.core.NorroViaManager;
import cn.norrovia.core.ULConfig;
import cn.norrovia.core.ULCop;
import cn.uc.gamesdk.UCGameSdk;

import com.eclipsesource.json.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Init and channel info, pay and exit through ULUc, as a game calls NorroViaManager.JsonAPI. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest extends WithStandInServer {
    @Before
    public void startGame() {
        GameHarness.start();
    }

    @Test
    public void setVersionFlushesQueuedAnswersThenSendsChannelInfo() {
        // No answer reaches the game before it sets its version. After that, the queued onResume
        // comes first, followed by the channel info.
        assertTrue(GameHarness.beforeVersion.isEmpty());
        List<String> after = GameHarness.afterVersion;
        assertEquals(2, after.size());
        assertEquals("{\"cmd\":\"/c/lifeCycle\",\"data\":{\"lifeCycle\":\"onResume\"}}", after.get(0));
        JsonObject answer = JsonObject.readFrom(after.get(1));
        assertEquals("/c/channelInfoResult", answer.get("cmd").asString());
        JsonObject info = answer.get("data").asObject();
        // The uuid must be present and non-empty.
        assertFalse(info.get("uuid").asString().isEmpty());
        assertEquals("1.0.0", info.get("packageVersion").asString());
        assertEquals("2001", info.get("copChannelId").asString());
        assertEquals("1.0.0", info.get("norroviaVersion").asString());
        // copInfo is the current cop as text, so it matches ULCop's string exactly.
        assertEquals(ULCop.getCopJsonString(), info.get("copInfo").asString());
        assertTrue(info.get("copInfo").asString().contains("advshowvideolist"));
        assertTrue(info.get("isThirdExit").asBoolean());
        // the base pay points, less those of payPolicy 2 (paid outside the channel)
        JsonObject payInfo = info.get("payInfo").asObject();
        assertEquals(ULConfig.getConfigJsonObject().get("s_sdk_pay_info").asObject().get("1"), payInfo.get("1"));
        // Pay points 1 and 2 stay in their original order. Pay point 3, which has payPolicy 2, is
        // left out.
        assertEquals(Arrays.asList("1", "2"), payInfo.names());
    }

    @Test
    public void payAnswersUnpaidUnlessTheUcSdkPays() {
        // only takes the single /c/payResult among the answers. The code is 0 while the UC SDK
        // leaves the pay unpaid, and 1 once setPayResultForTest(true) makes it pay.
        JsonObject result = only(api("/c/openPay", "{\"payId\":\"1\",\"userData\":\"u\"}"), "/c/payResult");
        assertEquals("1", result.get("payId").asString());
        assertEquals("u", result.get("userData").asString());
        assertEquals(0, result.get("code").asInt());
        UCGameSdk.defaultSdk().setPayResultForTest(true);
        try {
            result = only(api("/c/openPay", "{\"payId\":\"1\",\"userData\":\"u\"}"), "/c/payResult");
            assertEquals("u", result.get("userData").asString());
            assertEquals(1, result.get("code").asInt());
        } finally {
            UCGameSdk.defaultSdk().setPayResultForTest(false);
        }
    }

    @Test
    public void exitGoesToUcAndWithoutThirdExitToTheDefaultModule() {
        // By default the UC SDK confirms the exit with code 1, and from is echoed back to the
        // game.
        JsonObject result = only(api("/c/exitGame", "{\"from\":\"menu\"}"), "/c/exitGame");
        assertEquals("menu", result.get("from").asString());
        assertEquals(1, result.get("code").asInt());
        UCGameSdk.defaultSdk().setExitCancelForTest(true);
        try {
            // A cancelled exit answers code 0.
            assertEquals(0, only(api("/c/exitGame", "{}"), "/c/exitGame").get("code").asInt());
            // ULUc would answer 0 now: the 1 comes from ULDefaultModule
            NorroViaManager.baseChannelInfo.set("isThirdExit", false);
            // With isThirdExit false, the exit no longer goes to ULUc.
            assertEquals(1, only(api("/c/exitGame", "{}"), "/c/exitGame").get("code").asInt());
        } finally {
            NorroViaManager.baseChannelInfo.set("isThirdExit", true);
            UCGameSdk.defaultSdk().setExitCancelForTest(false);
        }
    }
}
