/*
 * Starts ULSplashActivity as soon as it is created and then finishes, so its own screen is never
 * kept.
 */
package cn.norrovia.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Logo页:直接进入闪屏页
 */
public class ULLogoActivity extends Activity {
    private static final String TAG = "ULLogoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ULLog.i(TAG, "onCreate");
        Intent intent = new Intent();
        intent.setClass(this, ULSplashActivity.class);
        startActivity(intent);
        finish();
    }
}
