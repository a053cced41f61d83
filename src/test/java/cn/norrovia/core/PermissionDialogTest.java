package cn.norrovia.core;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import cn.norrovia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 权限引导: 拒绝后的弹框各分支, 全部授予, 以及老模式 */
@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String[] ASKED = {PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private ULPermissionActivity activity;

    private void start(String permissionSwitch) {
        // Set before the activity is built, because the permission request is made during setup;
        // "1" gives the guide dialog, "0" the toast mode.
        ULConfig.getConfigJsonObject().set("s_sdk_common_permission_switch", permissionSwitch);
        activity = Robolectric.buildActivity(ULPermissionActivity.class).setup().get();
        // Both permissions are asked for at start, in this order; answer() relies on that order
        // for its results.
        assertArrayEquals(ASKED, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    /** 用户拒绝电话权限(存储空间已授予), 返回弹出的引导框 */
    private AlertDialog denyPhone(boolean rationale) {
        // The rationale flag picks the positive button: true gives "继续" (ask again), false gives
        // "设置" (the settings page).
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, rationale);
        answer(PERMISSION_DENIED, PERMISSION_GRANTED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String body = text(dialog, R.id.ul_permission_dialog_body);
        assertTrue(body, body.contains("电话") && !body.contains("存储空间"));
        assertNull(lastStarted());
        return dialog;
    }

    /** 系统权限框的回答, 像Android一样经 dispatchActivityResult 送到 onRequestPermissionsResult */
    private void answer(int phone, int storage) {
        // The system permission request is recorded as a started-for-result intent, and a result
        // for that same intent is routed back to the activity.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Results line up with ASKED by index: phone first, storage second.
        Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, ASKED)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{phone, storage});
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.getWindow().findViewById(id)).getText().toString();
    }

    private static void click(AlertDialog dialog, int id, String label) {
        assertEquals(label, text(dialog, id));
        dialog.getWindow().findViewById(id).performClick();
        // Each button must also dismiss the dialog.
        assertFalse(dialog.isShowing());
    }

    /** 最近启动的Activity类名(系统的权限申请框没有类名) */
    private String lastStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The system permission request has no component, so it counts as nothing started.
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    private void assertLogoStarted() {
        assertEquals(ULLogoActivity.class.getName(), lastStarted());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void continueAsksForTheDeniedPermissionAgain() {
        start("1");
        AlertDialog dialog = denyPhone(true);
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        click(dialog, R.id.ul_permission_dialog_positive, "继续");
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        // Continue makes a new request that holds only the denied permission.
        assertNotSame(first, again);
        assertArrayEquals(new String[]{PHONE}, again.requestedPermissions);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void settingsOpensTheAppDetailsPageWhenNotToBeAskedAgain() {
        start("1");
        click(denyPhone(false), R.id.ul_permission_dialog_positive, "设置");
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The settings page opened is this app's own details page.
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelFinishes() {
        start("1");
        click(denyPhone(true), R.id.ul_permission_dialog_negative, "取消");
        assertTrue(activity.isFinishing());
        assertNull(lastStarted());
    }

    @Test
    public void allGrantedStartsTheLogo() {
        start("1");
        answer(PERMISSION_GRANTED, PERMISSION_GRANTED);
        // With everything granted, no dialog appears at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertLogoStarted();
    }

    @Test
    public void oldModeToastsADenialAndGoesOnToTheLogo() {
        start("0");
        answer(PERMISSION_DENIED, PERMISSION_GRANTED);
        assertEquals("为提升游戏体验,请重新设置权限", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertLogoStarted();
    }
}
