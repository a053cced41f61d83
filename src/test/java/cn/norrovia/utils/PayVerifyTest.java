/*
 * Starts the game before each test, replaces the whole cop with chosen keys, and pays payId 1
 * through /c/openPay. The msg of the answer shows whether ULVerifyPayStatus stopped the pay or
 * passed it to the UC SDK. The UC SDK answers unpaid unless setPayResultForTest(true) is set, so
 * pay failed means the SDK was reached. The last test uses an empty cop to check only which pay
 * ids go to the channel and which go to eventOpenULPay.
 */
package cn.norrovia.utils;

import static cn.norrovia.GameHarness.api;
import static cn.norrovia.GameHarness.only;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.norrovia.GameHarness;
import cn.norrovia.core.ULCop;
import cn.norrovia.events.ULEventDispatcher;
import cn.uc.gamesdk.UCGameSdk;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** ULVerifyPayStatus's refusals (cop cooldown, cop day limit, their CLOSE_ switches) and payPolicy routing. */
@RunWith(RobolectricTestRunner.class)
public class PayVerifyTest {

    @Before
    public void startGame() {
        GameHarness.start();
    }

    /** Sets the cop data to these key/value pairs only. */
    private static void cop(String... keyValues) {
        // The cop is replaced, not merged, so keys from an earlier call are gone. The arguments
        // must come in pairs, because an odd count fails at keyValues[i + 1].
        JsonObject cop = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            cop.add(keyValues[i], keyValues[i + 1]);
        }
        ULCop.setCopJsonObject(cop);
    }

    /** Pays payId 1 (600 fen) and returns the msg of the single /c/payResult, after checking its code. */
    private static String pay(int code) {
        JsonObject result = only(api("/c/openPay", "{\"payId\":\"1\"}"), "/c/payResult");
        assertEquals("1", result.get("payId").asString());
        assertEquals(code, result.get("code").asInt());
        return result.get("msg").asString();
    }

    @Test
    public void cooldownRefusesASecondPayUnlessSwitchedOff() {
        // With isClosePayCoolDown set, a second pay within 60000 ms is not refused.
        cop("payCooldownTime", "60000", "isClosePayCoolDown", "true");
        assertEquals("pay failed", pay(0)); // the UC SDK was asked and answered unpaid
        assertEquals("pay failed", pay(0));
        // With the switch removed, the pay made a moment ago is still inside the 60000 ms window,
        // so the next pay is refused.
        cop("payCooldownTime", "60000");
        assertEquals("pay too frequently", pay(0)); // refused: the UC SDK was not asked
    }

    @Test
    public void dayLimitRefusesAPayOverTodaysSumUnlessSwitchedOff() {
        // The first pay of 600 fen is paid (code 1) and counts toward today's sum of 1000.
        cop("DaySumLimited", "1000");
        UCGameSdk.defaultSdk().setPayResultForTest(true);
        try {
            pay(1);
            assertEquals("pay over day limit", pay(0)); // 600 + 600 > 1000
        } finally {
            UCGameSdk.defaultSdk().setPayResultForTest(false);
        }
        // isCloseSumLimited lifts the limit, so the pay reaches the UC SDK again. The SDK has been
        // reset to unpaid, so the msg is pay failed.
        cop("DaySumLimited", "1000", "isCloseSumLimited", "true");
        assertEquals("pay failed", pay(0));
    }

    @Test
    public void payPolicy2GoesToUlPayAndPolicy1ToTheChannel() {
        // An empty cop sets no cooldown and no day limit, so both pays reach routing.
        cop();
        List<Object> ulPay = new ArrayList<>();
        ULEventDispatcher.getInstance().addEventListener("eventOpenULPay", 0, event -> ulPay.add(event.data));
        // payId 3 goes to the eventOpenULPay listener, and the game gets no answer for it.
        assertTrue(api("/c/openPay", "{\"payId\":\"3\"}").isEmpty());
        assertEquals(1, ulPay.size());
        assertEquals("3", ((JsonValue) ulPay.get(0)).asObject().get("payId").asString());
        // payId 2 goes to the UC SDK and is answered unpaid, and the event count stays at 1.
        JsonObject result = only(api("/c/openPay", "{\"payId\":\"2\"}"), "/c/payResult");
        assertEquals("pay failed", result.get("msg").asString());
        assertEquals(1, ulPay.size());
    }
}
