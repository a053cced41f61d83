/*
 * Sets up a screen with a plain view inside a FrameLayout and initialises the NorroVia SDK with a
 * listener that keeps every reply. It then hands each Activity callback to the NorroViaManager
 * static method of the same name. This covers lifecycle, activity results, back presses,
 * configuration changes, window attach, new intents and key events. onCreate calls init, then
 * initView on the game view, then sends a setVersion command, so the replies collected in received
 * start from that point.
 */
package cn.norrovia.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.norrovia.core.NorroViaManager;
import cn.norrovia.reflecter.NorroViaListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 示例游戏主Activity: 只做宿主游戏的那部分工作(初始化、转发生命周期、发送setVersion)。
 */
public class ExampleGameActivity extends Activity {
    // 收到的SDK消息,按顺序
    public static final List<String> received = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        View gameView = new View(this);
        root.addView(gameView);
        setContentView(root);
        // Each SDK reply is appended to the static received list in arrival order and echoed to
        // stdout, so the list outlives this Activity instance.
        NorroViaManager.init(this, new NorroViaListener() {
            @Override
            public void onResponse(String msg) {
                received.add(msg);
                System.out.println("<- " + msg);
            }
        });
        NorroViaManager.initView(gameView);
        // The command is a JSON string carrying only cmd; any answer comes back through the
        // listener registered above.
        NorroViaManager.JsonAPI("{\"cmd\":\"/c/setVersion\"}");
    }

    @Override
    protected void onStart() {
        super.onStart();
        NorroViaManager.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NorroViaManager.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NorroViaManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NorroViaManager.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NorroViaManager.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NorroViaManager.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NorroViaManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the Activity does not finish by default; what a
        // back press does is left to the SDK.
        NorroViaManager.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NorroViaManager.onConfigurationChanged(newConfig);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        NorroViaManager.onAttachedToWindow();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NorroViaManager.onNewIntent(intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The SDK sees every key event first, but its handling does not change the return value;
        // normal dispatch still runs through super.
        NorroViaManager.dispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }
}
