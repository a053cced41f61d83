package cn.norrovia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.norrovia.WithStandInServer;
import cn.norrovia.example.ExampleGameActivity;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.FileReader;
import java.time.Duration;

import standin.StandInServer;

/** 远程配置: cop 服务器上本游戏本渠道的数据驱动SDK; 未知游戏或服务器停掉时沿用 cConfig.json */
@RunWith(RobolectricTestRunner.class)
public class CopTest extends WithStandInServer {
    @Test
    public void copOfTheGameDrivesTheSdkElseConfigIsUsed() throws Exception {
        awaitCop(); // ULApplication 启动时发出的请求
        assertEquals("success", ULCop.copRequestResult);
        Robolectric.buildActivity(ExampleGameActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        JsonObject info = JsonObject.readFrom(ExampleGameActivity.received.get(0)).get("data").asObject();
        JsonObject cop = JsonObject.readFrom(new FileReader("stubs/server/cop.json")).get("1001_2001").asObject();
        assertEquals(cop.toString(), info.getString("copInfo", ""));
        assertTrue(info.getBoolean("isShowUrlAdIcon", false));
        assertTrue(info.getBoolean("isULMoreGame", false));
        assertTrue(ULTool.getCopOrConfigBoolean(ULCop.SDK_MORE_GAME, false));

        // 设备与SIM标识随请求发出, 但不写进日志; 没有配置地址时走 https
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSubscriberId("460011234567890");
        String url = ULCop.getRequestUrl(new JsonObject(), RuntimeEnvironment.getApplication());
        assertTrue(url, url.startsWith("https://") && url.contains("&imsi=460011234567890"));
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("460011234567890")));

        // 未知游戏: {"code":-1,...}, SDK 用 cConfig.json 的值
        ULConfig.getConfigJsonObject().set("cop_game_id", "9999");
        requestCop();
        assertEquals(-1, ULCop.getCopJsonObject().getInt("code", 0));
        assertConfigIsUsed();

        // 服务器停掉时启动(还没有任何cop数据)
        server.stop();
        ULCop.setCopJsonObject(null);
        ULConfig.getConfigJsonObject().set("cop_game_id", "1001");
        requestCop();
        assertConfigIsUsed();
    }

    private static void requestCop() throws InterruptedException {
        ULCop.copRequestResult = "default";
        ULCop.initCopInfo(RuntimeEnvironment.getApplication());
        awaitCop();
        assertEquals("failed", ULCop.copRequestResult);
    }

    private static void awaitCop() throws InterruptedException {
        for (int n = 0; n < 200 && "default".equals(ULCop.copRequestResult); n++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static void assertConfigIsUsed() {
        assertFalse(ULTool.getCopOrConfigBoolean(ULCop.SDK_MORE_GAME, true));
        assertEquals("", ULTool.getCopOrConfigString(ULCop.UL_MORE_GAME_URL, "none"));
        assertEquals("ULUcAdv", ULTool.getCopOrConfigString(ULCop.ADV_SHOW_VIDEO_LIST, ""));
    }
}
