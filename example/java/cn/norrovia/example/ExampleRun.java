/*
 * Runs the SDK under Robolectric as a single JUnit test. StandInServer is started on port 8611
 * once per class. launch then builds ULPermissionActivity, and follow keeps the main looper
 * running, grants each new permission request and builds every service and activity the app asks
 * to start. The last activity built becomes current. run reads the file named by the
 * example.commands system property and sends each non-blank trimmed line to
 * NorroViaManager.JsonAPI, following after each one. At the end it pauses, stops and destroys the
 * current activity. current and answered are static state shared by follow and start.
 */
package cn.norrovia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import cn.norrovia.core.NorroViaManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import standin.StandInServer;

/**
 * example/run 的驱动: 以 Robolectric 代替 Android, 从 ULApplication 与 ULPermissionActivity 启动应用,
 * 跟随它启动的每个 Activity 与 Service, 然后把命令文件的每一行交给 NorroViaManager.JsonAPI。
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    /**
     * Controller of the most recently built activity; follow dereferences it on its first pass, so
     * launch or start must have set it first.
     */
    public static ActivityController<? extends Activity> current;
    /**
     * The last permission request already granted; the shadow keeps returning the same request, so
     * comparing identity stops follow from granting it again and looping forever.
     */
    private static ShadowActivity.PermissionsRequest answered;

    /** 启动替身服务器, 已有一个在监听时沿用它 */
    @BeforeClass
    public static void startServer() {
        try {
            // An UncheckedIOException is taken to mean the port is already bound, and the run
            // continues against the listener that is there.
            StandInServer.start(8611);
        } catch (UncheckedIOException e) {
            System.out.println("[example] stand-in server already listening on 8611");
        }
    }

    @Test
    public void run() throws Exception {
        launch();
        // The command file is read whole as UTF-8, one command per line.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("example.commands")), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("-> " + line.trim());
            NorroViaManager.JsonAPI(line.trim());
            // Following after each command builds whatever activities or services that command
            // started before the next line is sent.
            follow();
        }
        // Tear down, then follow once more so anything started during destruction still runs.
        current.pause().stop().destroy();
        follow();
    }

    /** 像桌面点开图标一样启动, 走到游戏Activity为止 */
    public static void launch() {
        // Starts at ULPermissionActivity with the application context; follow then chains through
        // the activities it launches.
        start(new Intent(RuntimeEnvironment.getApplication(), cn.norrovia.core.ULPermissionActivity.class));
        follow();
    }

    /** 让主线程与它的时钟运行到安静, 用户对权限点"允许", 并跟随新启动的 Activity 与 Service */
    @SuppressWarnings("unchecked")
    public static void follow() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Passes repeat until one finds no new permission request, service or activity, since each
        // of these can start further work.
        boolean moved = true;
        while (moved) {
            settle();
            moved = false;
            ShadowActivity.PermissionsRequest request = shadowOf(current.get()).getLastRequestedPermission();
            // A null request or the same object as last time means nothing new to answer.
            if (request != null && request != answered) {
                answered = request;
                app.grantPermissions(request.requestedPermissions);
                // One grant per requested permission, all PERMISSION_GRANTED; two requested
                // permissions give {GRANTED, GRANTED}.
                int[] grants = new int[request.requestedPermissions.length];
                Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
                // The result is delivered by hand to the current activity, as if the user had
                // tapped allow.
                current.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
                moved = true;
            }
            Intent intent;
            // Every queued service intent is drained; each service is created and given
            // startCommand with flags 0 and start id 1.
            while ((intent = app.getNextStartedService()) != null) {
                Robolectric.buildService((Class<? extends Service>) load(intent), intent).create().startCommand(0, 1);
                moved = true;
            }
            // At most one activity is taken per pass; an intent with no component cannot be loaded
            // as a class and is consumed without being started.
            if ((intent = app.getNextStartedActivity()) != null && intent.getComponent() != null) {
                start(intent);
                moved = true;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void start(Intent intent) {
        System.out.println("[example] start " + intent.getComponent().getShortClassName());
        // setup() drives the new activity through create, start and resume, and it replaces
        // current; the previous controller is left in whatever state it had.
        current = Robolectric.buildActivity((Class<? extends Activity>) load(intent), intent).setup();
    }

    private static Class<?> load(Intent intent) {
        try {
            // The class comes from the component's full name; a missing class is rethrown
            // unchecked so the run fails.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 主线程空闲且后台线程一段时间没有再投递任务时才算安静 */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        int quiet = 0;
        // Up to 600 rounds of 50 ms on both the looper clock and the wall clock, about 30 s each.
        // The loop ends early once the main looper has been idle at 6 consecutive checks, roughly
        // 300 ms of quiet. Any busy check resets the count to 0.
        for (int n = 0; n < 600 && quiet < 6; n++) {
            quiet = main.isIdle() ? quiet + 1 : 0;
            main.idleFor(Duration.ofMillis(50));
            try {
                // The real sleep gives background threads time to post work back to the main
                // looper.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and settling goes on.
                Thread.currentThread().interrupt();
            }
        }
    }
}
