/*
 * Holds app start until runtime permission checks finish, then hands off to ULLogoActivity. On
 * create it reads a config switch, keeps the manifest-requested permissions that appear in a fixed
 * dangerous list, and on API 23 and above requests those not yet granted. The system result comes
 * back to onRequestPermissionsResult. With the switch at "1", refused permissions are grouped by
 * category in a non-cancelable dialog that either asks again or opens the app's settings page, and
 * returning from settings re-runs the check in onActivityResult. Any other switch value shows a
 * toast on refusal and moves on anyway.
 */
package cn.norrovia.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.norrovia.utils.CPResourceUtil;
import cn.norrovia.utils.ULTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/***
 * 引导权限申请
 */

public class ULPermissionActivity extends Activity{
    private static final String TAG = "ULPermissionActivity";
    /**
     * Request code for the settings screen opened by gotoAppDetailIntent; onActivityResult acts
     * only on this code.
     */
    private static final int SETTING_ACTIVITY_REQUEST_CODE = 1002;
    /**
     * Request code sent with every requestPermissions call made by this class.
     */
    private static int PERMISSIONS_REQUEST_CODE = 1001;
    /**
     * Dialog currently shown, or null; it is dismissed before a new one is built and set back to
     * null on each dismissal.
     */
    private AlertDialog alertDialog = null;
    /**
     * Maps a category label to its permissions; initData fills it, and showPermissionDialog uses
     * it to turn raw permission names into the labels listed in the dialog.
     */
    private HashMap<String,String[]> permissionsDisMap = new HashMap<>();
    /**
     * "1" selects the dialog-guided flow in onRequestPermissionsResult; any other value, including
     * the default "0", takes the toast-and-continue path.
     */
    private String isUseNewVersionPermission = "0";
    /**
     * Non-null only when the activity was recreated from saved state; onActivityResult then
     * returns early without rechecking.
     */
    private  Bundle mSavedInstanceState = null;
    /**
     * Candidate permissions; only those also requested in the manifest are asked for, and they are
     * asked for in this array's order.
     */
    private final static String[] DANGEROUS_PERMISSIONS = {
            "android.permission.CAMERA",                    //相机
            "android.permission.WRITE_CONTACTS",            //联系人
            "android.permission.GET_ACCOUNTS",
            "android.permission.READ_CONTACTS",
            "android.permission.READ_CALL_LOG",            //电话
            "android.permission.READ_PHONE_STATE",
            "android.permission.CALL_PHONE",
            "android.permission.WRITE_CALL_LOG",
            "android.permission.USE_SIP",
            "android.permission.PROCESS_OUTGOING_CALLS",
            "com.android.voicemail.permission.ADD_VOICEMAIL",   //语音邮件
            "android.permission.READ_CALENDAR",             //日历
            "android.permission.WRITE_CALENDAR",
            "android.permission.BODY_SENSORS",              //传感器
            "android.permission.ACCESS_FINE_LOCATION",      //位置信息
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.READ_EXTERNAL_STORAGE",     //存储空间
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.RECORD_AUDIO",              //麦克风
            "android.permission.READ_SMS",                  //短信
            "android.permission.RECEIVE_WAP_PUSH",
            "android.permission.RECEIVE_MMS",
            "android.permission.RECEIVE_SMS",
            "android.permission.SEND_SMS",
    };

    /**
     * Same object as this, kept so the anonymous click listeners and helper methods can reach the
     * activity.
     */
    private Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ULLog.i(TAG, "onCreate :" + (savedInstanceState == null ? "null" : savedInstanceState.toString()));
        mSavedInstanceState = savedInstanceState;
        mActivity = this;
        //读取配置参数，判断是否需要引导授权（默认读取老版本权限申请）
        isUseNewVersionPermission = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_common_permission_switch", "0");
        //初始化权限回显
        initData();
        //android 6.0以下版本，直接进行游戏启动
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // An empty list means the manifest requests none of the listed dangerous permissions
            // or the package lookup failed; either way the activity proceeds directly.
            ArrayList<String> targetPermissionList = getCurrentPermissions();
            if (targetPermissionList.isEmpty()){
                startLogoActivity(mActivity);
            }else{
                checkPermissions(targetPermissionList);
            }
        } else {
            startLogoActivity(mActivity);
        }

    }
    /**
     * A permission found in no entry here adds no line to the dialog, so each entry of
     * DANGEROUS_PERMISSIONS needs a category to be named to the user.
     */
    private void initData() {
        permissionsDisMap.put("相机",new String[]{"android.permission.CAMERA"});
        permissionsDisMap.put("联系人",new String[]{"android.permission.WRITE_CONTACTS","android.permission.GET_ACCOUNTS","android.permission.READ_CONTACTS"});
        permissionsDisMap.put("电话",new String[]{"android.permission.READ_CALL_LOG","android.permission.READ_PHONE_STATE","android.permission.CALL_PHONE","android.permission.WRITE_CALL_LOG","android.permission.USE_SIP","android.permission.PROCESS_OUTGOING_CALLS"});
        permissionsDisMap.put("语音邮件",new String[]{"com.android.voicemail.permission.ADD_VOICEMAIL"});
        permissionsDisMap.put("日历",new String[]{"android.permission.READ_CALENDAR","android.permission.WRITE_CALENDAR"});
        permissionsDisMap.put("传感器",new String[]{"android.permission.BODY_SENSORS"});
        permissionsDisMap.put("位置信息",new String[]{"android.permission.ACCESS_FINE_LOCATION","android.permission.ACCESS_COARSE_LOCATION"});
        permissionsDisMap.put("存储空间",new String[]{"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"});
        permissionsDisMap.put("麦克风",new String[]{"android.permission.RECORD_AUDIO"});
        permissionsDisMap.put("短信",new String[]{"android.permission.READ_SMS","android.permission.RECEIVE_WAP_PUSH","android.permission.RECEIVE_MMS","android.permission.RECEIVE_SMS","android.permission.SEND_SMS"});
    }

    /**
     * @param targetPermissionList
     * 判断targetPermissionList每项权限是否已经被授权。遍历targetPermissionList，判断每项权限是否被允许，
     * 将所有未授权的权限项放入deniedBeforeRequestPermissionList列表中。若列表中已无未授权的权限，则直接进入游戏
     * 若仍存在未被授权的权限，则停留在Activity，并立刻启动系统默认的权限申请弹框
     */
    private void checkPermissions(ArrayList<String> targetPermissionList){
        // Only permissions still ungranted are requested. For example, if CAMERA and RECORD_AUDIO
        // are targets and CAMERA is already granted, the system prompt shows only RECORD_AUDIO.
        ArrayList<String> deniedBeforeRequestPermissionList = new ArrayList<>();

        for (String permission : targetPermissionList){
            // 检查该权限是否已经被授权
            if(ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED){
                deniedBeforeRequestPermissionList.add(permission);
            } // 权限被授权，不做任何处理
        }

        if(deniedBeforeRequestPermissionList.size() == 0){
            ULLog.i(TAG, "checkPermissions:没有未被允许的权限");
            // 如果targetPermissionList中的所有权限都已被授权，则直接进入游戏
            startLogoActivity(mActivity);
        }else {
            // 列表中存在未被授权的权限，主动调用requestPermissions()方法进行申请
            String[] deniedPermissionArray = new String[deniedBeforeRequestPermissionList.size()];
            // Fills the presized array in list order, which is the order the system prompts
            // follow.
            deniedBeforeRequestPermissionList.toArray(deniedPermissionArray);
            ULLog.i(TAG, "deniedBeforeRequestPermissionList:" + deniedBeforeRequestPermissionList.size());
            //主动申请权限
            ActivityCompat.requestPermissions(mActivity, deniedPermissionArray, PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * return:     List<String> targetPermissionList ⊆ DANGEROUS_PERMISSIONS
     * 获取用于申请的危险权限。使用PackageManager类的getPackageInfo方法获取apk申明的所有权限，
     * 判断是否同时存在于apk和DANGEROUS_PERMISSIONS即同时包含在这两个列表中，如果存在返回结果List中
     */
    public ArrayList<String> getCurrentPermissions(){

        // The result follows DANGEROUS_PERMISSIONS order and holds each permission at most once.
        ArrayList<String> targetPermissionList = new ArrayList<>();

        PackageManager packManager = this.getPackageManager();

        PackageInfo packInfo = null;
        String[] manifestPermissions;
        try {
            //使用PackageManager类的getPackageInfo方法获取apk申明的所有权限
            packInfo = packManager.getPackageInfo(packManager.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA).packageName, PackageManager.GET_PERMISSIONS);
            // requestedPermissions holds the uses-permission entries declared by this package's
            // manifest.
            manifestPermissions = packInfo.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            ULLog.e(TAG, "getCurrentPermissions:获取manifest申明权限异常");
            // On lookup failure an empty list is returned, which callers treat the same as having
            // nothing to ask for.
            return targetPermissionList;
        }
        //判断是否同时存在于apk和DANGEROUS_PERMISSIONS即同时包含在这两个列表中，如果存在返回结果List中
        for (int i = 0 ; i < DANGEROUS_PERMISSIONS.length ; i ++){
            // The break stops at the first manifest match. If the manifest lists RECORD_AUDIO
            // before CAMERA, the result is still [CAMERA, RECORD_AUDIO], because the outer loop
            // sets the order.
            for (int j = 0 ; j < manifestPermissions.length ; j ++){
                if(DANGEROUS_PERMISSIONS[i].equals(manifestPermissions[j])){
                    targetPermissionList.add(manifestPermissions[j]);
                    break;
                }
            }
        }

        return targetPermissionList;
    }

    /**
     * Resolves the next activity by name at runtime; if the class cannot be loaded, this activity
     * just finishes without starting anything.
     */
    private void startLogoActivity(Activity activity){
        Class<?> startActivity = null;
        try {
            startActivity = Class.forName("cn.norrovia.core.ULLogoActivity");
        } catch (ClassNotFoundException e) {
            ULLog.e(TAG, "startLogoActivity:未找到logoActivity");
            activity.finish();
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, startActivity);
        activity.startActivity(intent);
        // Finishing after startActivity removes this screen from the back stack, so Back from the
        // logo screen does not return here.
        activity.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        ULLog.i(TAG, "requestCode = " + requestCode + "; permissions:" + permissions.length + "; grantResults:" + grantResults.length);

        // Both branches treat every request code the same way.
        if("1".equals(isUseNewVersionPermission)){

            // 创建一个列表保存每次系统权限申请dialog中申请的每项权限的申请结果。
            // 若未授权，将该项权限放入requestResultPermissionList
            ArrayList<String> requestResultPermissionList = new ArrayList<>();
            // grantResults matches permissions index by index.
            for (int i = 0 ; i < permissions.length ; i ++){
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                    requestResultPermissionList.add(permissions[i]);
                            }
            }
            //当前所有未授权的权限被授权
            if(requestResultPermissionList.size() == 0) {
                ULLog.i(TAG, "动态申请后所有权限都被给予");
                startLogoActivity(mActivity);
            }else{
                //对当前所有未被授权的权限，获取系统中shouldShowRequestPermissionRationale()方法的返回值
                //若全部为false，则说明用户已对这些权限选择不再提醒，需要引导到设置页面
                //否则再次弹框提示并申请权限
                ArrayList<String> rationalePermissionList = new ArrayList<>();
                // Collects the refused permissions for which the system reports that no rationale
                // should be shown, the state after the user picks "don't ask again".
                for (String permission : requestResultPermissionList) {
                    //返回false表示该权限已被用户选择不再提醒
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
                        rationalePermissionList.add(permission);
                                }
                            }
                //如果所有的都是不再提示，则提示跳转到设置页面
                if (rationalePermissionList.size() == requestResultPermissionList.size()){
                    // If every refused permission is in that state, the dialog points to settings.
                    // If even one can still be prompted, it offers to ask again for the whole
                    // refused list. Example: CAMERA refused with "don't ask again" and
                    // RECORD_AUDIO refused plainly give sizes 1 and 2, so the "继续" path is taken.
                    showPermissionDialog(requestResultPermissionList,DIALOG_POSITIVE_BUTTON_SETTING,COMMON_BODY_AFTER_SETTING );
                }else{
                    //提示弹框
                    showPermissionDialog(requestResultPermissionList,DIALOG_POSITIVE_BUTTON_GO,COMMON_BODY_BEFORE_SETTING );
                }
            }
        }else{
            //兼容老版本
            if (hasAllPermission(grantResults)) {
                // In this mode there is no retry: granted or not, control falls through to
                // startLogoActivity below.
                ULLog.i(TAG, "权限获取成功");
            } else {
                // 用户在系统权限申请dialog中拒绝授权，部分权限未授权,请求重新设置
                ULTool.showToast(this, "","为提升游戏体验,请重新设置权限");
            }
            //跳转到logoActivity
            startLogoActivity(ULPermissionActivity.this);
        }
    }




    /**
     * Returns true only when every result is granted and stops at the first refusal. The flag
     * starts false, so an empty array returns false and leads to the toast.
     */
    private static boolean hasAllPermission(int[] grantResults) {
        boolean hasAllPermission = false;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                hasAllPermission = true;
            } else {
                hasAllPermission = false;
                break;
            }
        }
        return hasAllPermission;
    }


    /**
     * The positive-button label also acts as the mode flag: the click handler compares it with
     * DIALOG_POSITIVE_BUTTON_SETTING to choose between opening settings and requesting again.
     */
    private static final String DIALOG_POSITIVE_BUTTON_SETTING = "设置";
    private static final String DIALOG_POSITIVE_BUTTON_GO = "继续";
    /**
     * Body headers; showPermissionDialog appends one category label per line after them.
     */
    private static final String COMMON_BODY_AFTER_SETTING = "由于没有获得以下权限,游戏不能正常运行,请在设置中给予我们权限:";
    private static final String COMMON_BODY_BEFORE_SETTING = "游戏需要下列权限才能运行:";

    //通过dialog告知玩家如何进行权限设置
    private void showPermissionDialog(final ArrayList<String> requestPermissionList, final String positiveBtn, String commonBody) {
        //形成对用户的通知
        String dialogBody = commonBody+"\n";
        // Each refused permission is mapped to its category, and each label is listed once in
        // first-seen order. Example: READ_SMS and SEND_SMS refused produce the header followed by
        // a single line "短信".
        final String negativeBtn = "取消";
        ArrayList<String>desList = new ArrayList<>();
        //遍历所有未授权的权限
        for (String permission : requestPermissionList) {
            //遍历所有的大权限－申请列表中的每一项
            Iterator iter = permissionsDisMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String[]permissionArray = (String[])entry.getValue();
                //取得对应的各种子权限，看子权限是否被包含
                List<String> list = Arrays.asList(permissionArray);
                if (list.contains(permission)){
                    if(!desList.contains(entry.getKey().toString())) {
                        desList.add(entry.getKey().toString());
                    }
                    // Stops scanning categories once the permission's category is found.
                    break;
                }
            }
        }
        if (!desList.isEmpty()){
            for (String des : desList) {
                dialogBody += des +"\n";
            }
        }
        // Closes any previous dialog so repeated results do not stack dialogs.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        alertDialog = new AlertDialog.Builder(mActivity).create();
        // Not cancelable, so only the two buttons close it and Back cannot leave a blank activity
        // on screen.
        alertDialog.setCancelable(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        // The custom layout is set on the window after show(), because the dialog installs its own
        // content when first shown. Layout and view ids are looked up by name through
        // CPResourceUtil.
        window.setContentView(CPResourceUtil.getLayoutId(mActivity, "ul_permission_dialog_layout"));
        //设置来显示提醒信息的界面元素
        TextView dialogBodyView = (TextView) window.findViewById(CPResourceUtil.getId(mActivity, "ul_permission_dialog_body"));
        dialogBodyView.setText(dialogBody);
        //设置positive按钮事件
        TextView dialogPositiveView = (TextView) window.findViewById(CPResourceUtil.getId(mActivity, "ul_permission_dialog_positive"));
        dialogPositiveView.setText(positiveBtn);

        dialogPositiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is cleared before acting, so a later result or return from settings
                // builds a fresh dialog.
                alertDialog.dismiss();
                alertDialog = null;

                if (DIALOG_POSITIVE_BUTTON_SETTING.equals(positiveBtn)){
                    //去系统设置页面调整权限
                    gotoAppDetailIntent(mActivity);

                }else{
                    //对用户所有未被授权的权限进行申请
                    String[] array = new String[requestPermissionList.size()];
                    requestPermissionList.toArray(array);
                    // Asks again for the full refused list. The outcome returns to
                    // onRequestPermissionsResult, so this loop repeats until everything is
                    // granted, the user cancels, or the user is sent to settings.
                    ActivityCompat.requestPermissions(mActivity, array, PERMISSIONS_REQUEST_CODE);
                }
            }
        });
        //设置negative按钮事件
        TextView dialogNegativeView = (TextView) window.findViewById(CPResourceUtil.getId(mActivity, "ul_permission_dialog_negative"));
        dialogNegativeView.setText(negativeBtn);
        dialogNegativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel ends the flow by finishing without starting the logo screen.
                alertDialog.dismiss();
                alertDialog = null;
                //终止Activity
                mActivity.finish();
            }
        });

    }

    //跳转系统设置的权限页
    private void gotoAppDetailIntent(Activity activity) {
        // The package URI selects this app's details page. startActivityForResult makes
        // onActivityResult run with SETTING_ACTIVITY_REQUEST_CODE when the user comes back.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);

        activity.startActivityForResult(intent, SETTING_ACTIVITY_REQUEST_CODE);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ULLog.i(TAG, "onActivityResult:" + "requestCode = " + requestCode + "; resultCode = " + resultCode + "; data = " + (data == null ? "null" : data.toString()));


        // A restored instance has saved state and returns here without rechecking permissions or
        // leaving the activity.
        if (mSavedInstanceState != null) {
            //重启
            ULLog.e(TAG, "权限修改导致系统重启应用！");
            return;
        }

        // Closes any dialog still showing before the recheck can open a new system prompt.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        //从权限设置页，返回引导页后
        switch (requestCode) {
            case SETTING_ACTIVITY_REQUEST_CODE: {
                //重新判断，当前用户是否所有权限均获取
                ArrayList<String> targetPermissionList = getCurrentPermissions();
                // Rechecks from scratch: permissions granted in settings are filtered out by
                // checkPermissions, and any still missing trigger a new system request handled by
                // the same result method.
                if (targetPermissionList.isEmpty()){
                    startLogoActivity(mActivity);
                }else{
                    checkPermissions(targetPermissionList);
                }
                break;
            }
        }

    }

    /**
     * The lifecycle overrides below only delegate to the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
