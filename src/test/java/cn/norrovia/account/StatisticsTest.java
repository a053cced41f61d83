package cn.norrovia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import cn.norrovia.WithStandInServer;
import cn.norrovia.core.NorroViaManager;
import cn.norrovia.core.ULCop;
import cn.norrovia.example.ExampleGameActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** 统计: 行存进SQLite, 按cop的accountLoopTime定时批量上传; 上传失败放回库; 暂停发在线时长, 销毁时不再重复保存 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest extends WithStandInServer {
    /** 每个方法都等自己的 Application 发出的 cop 请求结束 */
    @After
    public void resetCop() {
        ULCop.copRequestResult = "default";
    }

    @Test
    public void gameRowsAreUploadedOnTheCopTimerAndComeBackAfterAFailedUpload() throws Exception {
        until(() -> !"default".equals(ULCop.copRequestResult));
        ULCop.getCopJsonObject().set("accountLoopTime", "300");
        ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ULAccountService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ULAccountService.class, service).create().startCommand(0, 1);
        until(() -> count("\"1-1\"") == 1 && count("coprequest") > 0); // gameStart, 以及服务启动前等着的cop请求
        NorroViaManager.JsonAPI("{\"cmd\":\"/c/openAdv\",\"data\":{\"advId\":\"1\",\"tag\":\"t\"}}");
        NorroViaManager.JsonAPI("{\"cmd\":\"/c/openPay\",\"data\":{\"payId\":\"1\"}}");
        until(() -> count("totalAdvRequest") == 1 && count("requestPay") == 1); // 定时器下一次触发时上传

        // 服务器停掉: 上传失败的行以新的id回到库里, 服务器回来后送达
        server.stop();
        NorroViaManager.JsonAPI("{\"cmd\":\"/c/openPay\",\"data\":{\"payId\":\"1\"}}");
        ULAccountDBManager db = ULAccountDBManager.getInstance(game.get());
        int[] firstId = {0};
        until(() -> (firstId[0] = payRowId(db)) > 0);
        until(() -> payRowId(db) > firstId[0]);
        server = StandInServer.start(8611);
        until(() -> count("requestPay") == 1);

        // 暂停: 在线时长(6)发出一次; 销毁: 暂停时已发过, 不存进 saveOnLineTime, 下次启动也不再发
        Thread.sleep(Math.max(0, ULAccountService.onResumeTime + 1000 - System.currentTimeMillis())); // 至少在线1秒
        game.pause();
        until(() -> count("\"1-6\"") == 1);
        game.stop().destroy();
        SharedPreferences sp = game.get().getSharedPreferences("saveOnLineTime", Context.MODE_PRIVATE);
        assertTrue(sp.getAll().toString(), sp.getAll().isEmpty());
        Robolectric.buildService(ULAccountService.class).create();
        until(() -> count("\"1-1\"") == 1); // 下次启动的 gameStart (服务器重启过, 只记着这一条)
        assertEquals(1, count("\"1-6\""));
    }

    @Test
    public void dbGivesTheOldestHundredRowsAndDeletesUpToAnId() throws Exception {
        until(() -> !"default".equals(ULCop.copRequestResult));
        ULAccountDBManager.onClearDB();
        ULAccountDBManager db = ULAccountDBManager.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 105; i++) {
            assertEquals(i + 1, db.addData("{\"n\":" + i + "}"));
        }
        List<ULAccountBean> batch = db.getCountUpData();
        assertEquals(ULAccountService.ACCOUNT_DATA_THRESHOLD, batch.size());
        assertEquals("{\"n\":0}", batch.get(0).getUpData());
        assertEquals("{\"n\":99}", batch.get(99).getUpData());
        db.deleteData(batch.get(99).getId());
        batch = db.getCountUpData();
        assertEquals(5, batch.size());
        assertEquals("{\"n\":100}", batch.get(0).getUpData());
        ULAccountDBManager.onClearDB();
    }

    /** 服务器收到的行中含 part 的条数 */
    private static long count(String part) {
        return server.rows.stream().filter(r -> r.contains(part)).count();
    }

    /** 库里 requestPay 行的最大id, 没有为0 */
    private static int payRowId(ULAccountDBManager db) {
        int id = 0;
        for (ULAccountBean b : db.getCountUpData()) {
            if (b.getUpData().contains("requestPay")) {
                id = Math.max(id, b.getId());
            }
        }
        return id;
    }

    /** 主线程与它的时钟运行, 后台线程(HTTP, 统计的定时器与写线程)按真实时间运行, 直到条件成立 */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int n = 0; n < 100 && !condition.getAsBoolean(); n++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
