package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.norrovia.WithStandInServer;
import cn.norrovia.core.NorroViaManager;
import cn.norrovia.example.ExampleGameActivity;

import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** 礼包码: 替身CDK服务器兑换一次, 再用或未知的码得到服务器的错误 */
@RunWith(RobolectricTestRunner.class)
public class ULCdkTest extends WithStandInServer {
    @Test
    public void giftCodeRedeemsOnce() throws InterruptedException {
        Robolectric.buildActivity(ExampleGameActivity.class).setup();
        assertEquals("{\"code\":\"1\",\"data\":[1001,1002]}", useCdkey("GIFT2026"));
        assertEquals("{\"code\":\"2\",\"data\":\"cdk already used\"}", useCdkey("GIFT2026"));
        assertEquals("{\"code\":\"3\",\"data\":\"cdk not found\"}", useCdkey("NO-SUCH-CODE"));
    }

    /** 游戏发 /c/useCdkey, 返回游戏收到的 /c/useCdkey 的 data */
    private static String useCdkey(String code) throws InterruptedException {
        // Answers the game received before this request are skipped.
        int from = ExampleGameActivity.received.size();
        NorroViaManager.JsonAPI("{\"cmd\":\"/c/useCdkey\",\"data\":{\"userId\":\"u1\",\"cdkStr\":\"" + code + "\"}}");
        // Waits up to 200 rounds for the reply from the server, which comes from another thread.
        // Each round advances the main looper's clock by 50 ms and sleeps 50 ms of real time.
        for (int n = 0; n < 200; n++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (String msg : ExampleGameActivity.received.subList(from, ExampleGameActivity.received.size())) {
                JsonObject answer = JsonObject.readFrom(msg);
                if ("/c/useCdkey".equals(answer.getString("cmd", ""))) {
                    // Returns data as raw JSON text, so the code stays a string, as in "1".
                    return answer.get("data").toString();
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no /c/useCdkey answer for " + code);
    }
}
