/*
 * Connects the host framework's splash, rewarded-video and interstitial ad requests to the NGA ad
 * SDK. initModuleAdv registers three event listeners and starts SDK init on the main thread. The
 * init callback records its outcome in isinit and isInitSuccess, and the show methods check these
 * before loading an ad. Each show method reads advId, tag and isStopDispatch from the request
 * JSON, sends a nine-field ad-info record, and on failure hands the request back through
 * showNextAdv. Splash ads use two three-second scheduled triggers, one waiting for init and one
 * waiting for the load, and are removed through calcCanJump, which depends on the splash
 * activity's resume and pause.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.sirius.nga.NGASDK;
import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGAInsertController;
import cn.sirius.nga.properties.NGAInsertListener;
import cn.sirius.nga.properties.NGAInsertProperties;
import cn.sirius.nga.properties.NGAVideoController;
import cn.sirius.nga.properties.NGAVideoListener;
import cn.sirius.nga.properties.NGAVideoProperties;
import cn.sirius.nga.properties.NGAWelcomeListener;
import cn.sirius.nga.properties.NGAWelcomeProperties;
import cn.sirius.nga.properties.NGAdController;
import cn.norrovia.account.ULAccountType;
import cn.norrovia.core.ULConfig;
import cn.norrovia.core.ULLog;
import cn.norrovia.core.ULModuleBaseAdv;
import cn.norrovia.core.NorroViaManager;
import cn.norrovia.core.ULSplashActivity;
import cn.norrovia.core.myinterface.ULILifeCycle;
import cn.norrovia.core.myinterface.ULISplashLifeCycle;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.timer.schedule.Job;
import cn.norrovia.utils.timer.schedule.ScheduledManager;
import cn.norrovia.utils.timer.trigger.SimpleTrigger;
import cn.norrovia.utils.timer.trigger.Trigger;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ULUcAdv extends ULModuleBaseAdv implements ULILifeCycle, ULISplashLifeCycle {
    private static final String TAG = "ULUcAdv";
    /**
     * True once either init callback has fired, success or failure; isInitSuccess records success
     * on its own. showSplashAdv uses the pair to tell an init that is still pending from one that
     * failed.
     */
    private boolean isinit = false;
    private NGAVideoController mControllerVideo;
    private NGAInsertController mControllerInter;
    private NGAInsertProperties mPropertiesInter;
    /**
     * Splash close gate shared by onSplashPause, onSplashResume and calcCanJump. It starts false,
     * so the first of the two events, a resume or an ad close, only arms it.
     */
    private boolean mCanJump = false;
    private boolean isInitSuccess = false;
    private String insertPosId;
    private String videoPosId;
    private String splashId;
    private String appId;
    /**
     * Set before a video load is posted and cleared in the video onErrorAd and onCloseAd, so that
     * only one rewarded video is loading or showing at a time.
     */
    private boolean isAdvPlaying = false;
    /**
     * Overwritten by every show request of any kind. Callbacks read it when they fire, not when
     * their request was made, and pass it to showNextAdv.
     */
    private boolean isStopDispatch;
    /**
     * 广告参数设置
     */
    private NGAWelcomeProperties propertiesSplash;
    /**
     * Full-screen layout added over the splash activity's content to host the splash ad. It is
     * null whenever no splash view is attached.
     */
    private RelativeLayout container;
    /**
     * The two splash timeout triggers are created under the names "startSplashRequestTimer" and
     * "startSplashTimer". ScheduledManager.cancel is later called with these same name strings.
     */
    private SimpleTrigger splashRequestTask;
    private SimpleTrigger splashTask;
    /**
     * Holds the last splash request so the init callback can replay it or fail it when the splash
     * arrived before init finished.
     */
    private JsonObject splashJson;

    @Override
    public void initModuleAdv() {
        // Listeners are registered before init starts. Show events that arrive during init
        // therefore reach this module and take the not-initialized paths.
        addListener();
        // ULSplashActivity.splashActivity may be null at this point; initSdk then uses the game
        // activity instead.
        initSdk(ULSplashActivity.splashActivity, new NGASDK.InitCallback() {

            @Override
            public void success() {
                ULLog.i(TAG, "初始化：" + "success: ");
                isinit = true;
                isInitSuccess = true;
                // splashTask is non-null only when showSplashAdv ran before init finished and
                // started the three-second wait. Cancelling it keeps the timeout from also failing
                // the same request.
                if (splashTask != null) {
                    ULLog.i(TAG, "success: 定时任务内初始化成功，取消定时");

                    ScheduledManager.getInstance().cancel("startSplashTimer");
                    if (splashJson != null && ULSplashActivity.splashActivity != null) {
                        String advId = splashJson.get("advId").asString();
                        String advGroupId = getBaseAdvInfoGroupIdById(advId);
                        String advEventDesc = ULTool.GetJsonVal(splashJson, "tag", "");
                        // The record holds, in order: the ad-info type code, this module's tag,
                        // the ad kind, the status, a reason, the group id looked up from advId,
                        // advId, the request's tag and an empty string.
                        ULAccountTask.postData(new String[]{String.valueOf(ULAccountType.ULA_GAME_ADV_INFO), "", "splash", "totalAdvRequest", "", advGroupId, advId, advEventDesc, ""});
                        // Replaying the stored request now takes the successful-init branch of
                        // showSplashAdv, which posts its own branchAdvRequest record after this
                        // totalAdvRequest one.
                        showSplashAdv(splashJson);
                    }
                }
            }

            @Override
            public void fail(Throwable e) {
                ULLog.i(TAG, "初始化:" + "fail: ");
                isinit = true;
                isInitSuccess = false;
                if (splashTask != null) {
                    ULLog.i(TAG, "success: 定时任务内初始化失败，取消定时");

                    ScheduledManager.getInstance().cancel("startSplashTimer");
                    if (splashJson != null && ULSplashActivity.splashActivity != null) {
                        // Fails the waiting splash over with the same event and record as a splash
                        // requested after a failed init.
                        showNextAdv(advType.typeSplash, splashJson, isStopDispatch);
                        ULEventDispatcher.getInstance().dispatchEventWith("eventShowUcAdvCallBack", "init failed");
                        String advId = splashJson.get("advId").asString();
                        String advGroupId = getBaseAdvInfoGroupIdById(advId);
                        String advEventDesc = ULTool.GetJsonVal(splashJson, "tag", "");
                        ULAccountTask.postData(new String[]{String.valueOf(ULAccountType.ULA_GAME_ADV_INFO), "ULUcAdv", "splash", "failed", "init failed", advGroupId, advId, advEventDesc, ""});
                    }
                }
            }
        });
    }

    //初始化UC SDK
    private void initSdk(final Activity context, final NGASDK.InitCallback initCallback) {
        // The app id comes only from the config JSON, while the three placement ids go through
        // getCopOrConfigString; each defaults to an empty string. They are assigned before the
        // post below, so the runnable and every later load see them.
        appId = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_adv_uc_appid", "");
        insertPosId = ULTool.getCopOrConfigString("s_sdk_adv_uc_interid", "");
        videoPosId = ULTool.getCopOrConfigString("s_sdk_adv_uc_videoid", "");
        splashId = ULTool.getCopOrConfigString("s_sdk_adv_uc_splashid", "");

        // Init is posted to the main looper, so the callback can arrive after initModuleAdv has
        // returned. isinit and the splash wait timer cover that gap.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                NGASDK mNGASDK = NGASDKFactory.getNGASDK();
                Map<String, Object> args = new HashMap<String, Object>();
                args.put("appId", appId);
                args.put("debugMode", false);
                if (context == null) {
                    mNGASDK.init(NorroViaManager.getGameActivity(), args, initCallback);
                } else {
                    mNGASDK.init(context, args, initCallback);
                }
            }
        });
    }

    //构造方法，子类必须继承
    @Override
    public void onConstructorAdv() {
        //设置哪些广告类型无效
        setDisableAdvPriority(advType.typeUrl, advType.typeIcon, advType.typeGift, advType.typeEmbedded, advType.typeBanner);
    }

    private void startSplashTimer(final JsonObject splashJson) {
        ULLog.i(TAG, "startSplashTimer: 启动一个定时");
        // Fires once, 3000 ms after this call. If no init callback has cancelled it by then, the
        // splash is given up with the reason "init no callback".
        splashTask = new SimpleTrigger("startSplashTimer", new Date(System.currentTimeMillis() + 3000), new Job() {
            @Override
            public void execute(Trigger trigger) {
                // The fallback is posted to the main looper, so it runs on the UI thread like the
                // posted loads and view changes.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        ULLog.i(TAG, "startSplashTimer: 定时时间到了还未取消");
                        ScheduledManager.getInstance().cancel("startSplashTimer");
                        // Clearing splashTask keeps a late init callback from treating this
                        // request as still waiting and showing or failing it a second time.
                        splashTask = null;
                        showNextAdv(advType.typeSplash, splashJson, isStopDispatch);
                        ULEventDispatcher.getInstance().dispatchEventWith("eventShowUcAdvCallBack", "init no callback");
                        String advId = splashJson.get("advId").asString();
                        String advGroupId = getBaseAdvInfoGroupIdById(advId);
                        String advEventDesc = ULTool.GetJsonVal(splashJson, "tag", "");
                        ULAccountTask.postData(new String[]{String.valueOf(ULAccountType.ULA_GAME_ADV_INFO), "ULUcAdv", "splash", "failed", "init no callback", advGroupId, advId, advEventDesc, ""});
                    }
                });
            }
        });
        ScheduledManager.getInstance().schedule(splashTask);
    }

    private void removeSplashView() {
        // Posted to the main thread because it changes the view tree. After the first run
        // container is null, so later calls from the error and timeout paths do nothing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (container != null) {
                    ViewGroup parent = (ViewGroup) container.getParent();
                    parent.removeView(container);
                    container = null;
                }
            }
        });
    }

    @Override
    public void showSplashAdv(final JsonValue json) {
        // Stored in the field before any branch, so the init callback can replay this request.
        splashJson = json.asObject();
        String advId = splashJson.get("advId").asString();
        String advGroupId = getBaseAdvInfoGroupIdById(advId);
        String advEventDesc = ULTool.GetJsonVal(splashJson, "tag", "");
        ULAccountTask.postData(new String[]{String.valueOf(ULAccountType.ULA_GAME_ADV_INFO), "ULUcAdv", "splash", "branchAdvRequest", "", advGroupId, advId, advEventDesc, ""});
        isStopDispatch = ULTool.GetJsonValBoolean(splashJson, "isStopDispatch", false);
        // There are three cases. A pending init starts the wait timer, a failed init hands off at
        // once, and a successful init builds the host view and loads the ad.
        if (!isinit) {//未初始化广告
            ULLog.e(TAG, "showSplashAdv: 未初始化广告");
            // The "not init" failure record is posted at once, even though this same request may
            // still be shown when init completes within three seconds.
            startSplashTimer(splashJson);
            ULAccountTask.postData(new String[]{String.valueOf(ULAccountType.ULA_GAME_ADV_INFO), "ULUcAdv", "splash", "failed", "not init", advGroupId, advId, advEventDesc, ""});
        } else if (!isInitSuccess) {//初始化广告失败
            ULLog.e(TAG, "showSplashAdv: 初始化广告失败");
            showNextAdv(advType.typeSplash, splashJson, isStopDispatch);
            ULEventDispatcher.getInstance().dispatchEventWith("eventShowUcAdvCallBack", "init failed");
            ULAccountTask.postData(new String[]{String.valueOf(ULAccountType.ULA_GAME_ADV_INFO), "ULUcAdv", "splash", "failed", "init failed", advGroupId, advId, advEventDesc, ""});
        } else {//初始化广告成功

            // Container creation and the load run together on the main thread. The container must
            // exist before onCreateSplash, because the welcome properties are given it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    // Fills the whole content area; addContentView layers it above the activity's
                    // existing content.
                    container = new RelativeLayout(ULSplashActivity.splashActivity);
                    FrameLayout.LayoutParams relLayoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
                    ULSplashActivity.splashActivity.addContentView(container, relLayoutParams);

                    onCreateSplash(json);

                }
            });
        }
    }

    private void onCreateSplash(final JsonValue parms) {
        final JsonObject splashJson = parms.asObject();
        final String advId = splashJson.get("advId").asString();
        final String advGroupId = getBaseAdvInfoGroupIdById(advId);
        final String advEventDesc = ULTool.GetJsonVal(splashJson, "tag", "");
        // Load flow: onRequestAd starts a three-second load timeout and onReadyAd cancels it.
        // onErrorAd also cancels it, removes the host view and fails the request over.
        NGAWelcomeListener mAdListener = new NGAWelcomeListener() {

            @Override
            public <T extends NGAdController> void onReadyAd(T ngaAdController) {
                ULLog.i(TAG, "showSplashAdv----" + "onReadyAd: ");
                if (splashRequestTask != null) {
                    ScheduledManager.getInstance().cancel("startSplashRequestTimer");
                }

            }

            @Override
            public void onErrorAd(int i, String s) {
                ULLog.e(TAG, "showSplashAdv----" + "onErrorAd: errorCode:" + i + ";errorMsg:" + s);
                if (splashRequestTask != null) {
                    ScheduledManager.getInstance().cancel("startSplashRequestTimer");
                }
                removeSplashView();
                showNextAdv(advType.typeSplash, parms.asObject(), isStopDispatch);
                ULEventDispatcher.getInstance().dispatchEventWith("eventShowUcAdvCallBack", s);
                ULAccountTask.postData(new String[]{String.valueOf(ULAccountType.ULA_GAME_ADV_INFO), "ULUcAdv", "splash", "failed", s, advGroupId, advId, advEventDesc, ""});
            }

            @Override
            public void onCloseAd() {
                ULLog.i(TAG, "showSplashAdv----" + "onCloseAd: ");
                // Closing the ad does not remove the splash directly. calcCanJump removes it when
                // the activity has resumed; otherwise it arms removal for the next onSplashResume.
                calcCanJump();
            }

            @Override
            public void onClickAd() {
                ULLog.i(TAG, "showSplashAdv----" + "onClickAd: ");
                ULAccountTask.postData(new String[]{String.valueOf(ULAccountType.ULA_GAME_ADV_INFO), "ULUcAdv", "splash", "clicked", "", advGroupId, advId, advEventDesc, ""});
            }

            @Override
            public void onShowAd() {
                ULLog.i(TAG, "showSplashAdv----" + "onShowAd: ");
                ULAccountTask.postData(new String[]{String.valueOf(ULAccountType.ULA_GAME_ADV_INFO), "ULUcAdv", "splash", "success", "", advGroupId, advId, advEventDesc, ""});
            }

            @Override
            public void onRequestAd() {
                ULLog.i(TAG, "showSplashAdv----" + "onRequestAd: ");
                // The load timeout starts when the SDK reports the request, not when loadAd is
                // called.
                startSplashRequestTimer(parms.asObject());
            }

            @Override
            public void onTimeTickAd(long l) {
                // The tick is divided by 1000 for the log; for example, 2500 is logged as 2.5.
                ULLog.i(TAG, "showSplashAdv----" + "onTimeTickAd: " + (float) l / 1000);

            }
        };
        // Uses the container field, which showSplashAdv's success branch has just created and
        // attached in the same runnable.
        NGAWelcomeProperties propertiesSplash = new NGAWelcomeProperties(ULSplashActivity.splashActivity, appId, splashId, container);//获取应用appid获取和发布位placement
        propertiesSplash.setListener(mAdListener);
        NGASDK mNGASDK = NGASDKFactory.getNGASDK();
        mNGASDK.loadAd(propertiesSplash);
    }

    private void startSplashRequestTimer(final JsonObject splashJson) {
        ULLog.i(TAG, "startSplashRequestTimer: 启动一个定时");
        // If no ready or error callback cancels this within 3000 ms, the host view is removed and
        // the splash fails over.
        splashRequestTask = new SimpleTrigger("startSplashRequestTimer", new Date(System.currentTimeMillis() + 3000), new Job() {
            @Override
            public void execute(Trigger trigger) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        ULLog.i(TAG, "startSplashRequestTimer: 定时时间到了还未取消");
                        ScheduledManager.getInstance().cancel("startSplashRequestTimer");
                        splashRequestTask = null;
                        removeSplashView();
                        showNextAdv(advType.typeSplash, splashJson, isStopDispatch);
                        ULEventDispatcher.getInstance().dispatchEventWith("eventShowUcAdvCallBack", "request time is too lang");
                        String advId = splashJson.get("advId").asString();
                        String advGroupId = getBaseAdvInfoGroupIdById(advId);
                        String advEventDesc = ULTool.GetJsonVal(splashJson, "tag", "");
                        ULAccountTask.postData(new String[]{String.valueOf(ULAccountType.ULA_GAME_ADV_INFO), "ULUcAdv", "splash", "failed", "request time is too lang", advGroupId, advId, advEventDesc, ""});
                    }
                });
            }
        });
        ScheduledManager.getInstance().schedule(splashRequestTask);
    }

    @Override
    public void showVideoAdv(final JsonValue json) {
        final JsonObject videoJson = json.asObject();
        String advId = videoJson.get("advId").asString();
        final String advGroupId = getBaseAdvInfoGroupIdById(advId);
        final String advEventDesc = ULTool.GetJsonVal(videoJson, "tag", "");
        // Video records go through the "eventULAccountTask" event with the same nine fields,
        // instead of a direct ULAccountTask.postData call.
        ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(ULAccountType.ULA_GAME_ADV_INFO), "ULUcAdv", "video", "branchAdvRequest", "", advGroupId, advId, advEventDesc, ""));
        isStopDispatch = ULTool.GetJsonValBoolean(videoJson, "isStopDispatch", false);
        // Unlike splash, a pending init counts as failure here, because isInitSuccess stays false
        // until the success callback runs.
        if (!isInitSuccess) {
            showNextAdv(advType.typeVideo, videoJson, isStopDispatch);
            ULEventDispatcher.getInstance().dispatchEventWith("eventShowUcAdvCallBack", "init failed");
            ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(ULAccountType.ULA_GAME_ADV_INFO), "ULUcAdv", "video", "failed", "init failed", advGroupId, advId, advEventDesc, ""));
        } else if (!isAdvPlaying) {
            // Set on the calling thread before posting, so a second request made before the load
            // starts already sees it and is refused.
            isAdvPlaying = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    onVideoLoad(videoJson);
                }
            });
        } else {
            // A request made while a video is active goes to showFailed rather than showNextAdv,
            // with its own failure event and record.
            showFailed(advType.typeVideo, videoJson);
            ULEventDispatcher.getInstance().dispatchEventWith("eventShowUcAdvCallBack", "当前已有视频广告正在展示中!");
            ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(ULAccountType.ULA_GAME_ADV_INFO), "ULUcAdv", "video", "failed", "当前已有视频广告正在展示中!", advGroupId, advId, advEventDesc, ""));
        }
    }

    private void onVideoLoad(final JsonObject json) {
        // Built on the game activity rather than the splash activity.
        NGAVideoProperties properties = new NGAVideoProperties(NorroViaManager.getGameActivity(), appId, videoPosId);
        properties.setListener(new NGAVideoListener() {

            @Override
            public void onShowAd() {
                ULLog.i(TAG, "showVideoAdv----" + "onShowAd:");
                showAdv(advType.typeVideo, json);
            }

            @Override
            public <T extends NGAdController> void onReadyAd(T ngaAdController) {
                ULLog.i(TAG, "showVideoAdv----" + "onReadyAd:");
                // The ad is shown as soon as it is ready. The controller is kept so that close or
                // error can destroy it.
                showReady(advType.typeVideo, json);
                mControllerVideo = (NGAVideoController) ngaAdController;
                mControllerVideo.showAd();
            }

            @Override
            public void onRequestAd() {
                ULLog.i(TAG, "showVideoAdv----" + "onRequestAd:");
            }

            @Override
            public void onErrorAd(int i, String s) {
                // The flag is cleared first, so the next video request can proceed even though
                // this one failed.
                isAdvPlaying = false;
                ULLog.e(TAG, "showVideoAdv----" + "onErrorAd:" + s);
                if (mControllerVideo != null) {
                    mControllerVideo.destroyAd();
                    mControllerVideo = null;
                }
                showNextAdv(advType.typeVideo, json, isStopDispatch);
                ULEventDispatcher.getInstance().dispatchEventWith("eventShowUcAdvCallBack", s);
                String advId = json.get("advId").asString();
                String advGroupId = getBaseAdvInfoGroupIdById(advId);
                String advEventDesc = ULTool.GetJsonVal(json, "tag", "");
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(ULAccountType.ULA_GAME_ADV_INFO), "ULUcAdv", "video", "failed", s, advGroupId, advId, advEventDesc, ""));
            }

            @Override
            public void onCompletedAd() {
                // Completion only logs; the success record is posted from onCloseAd.
                ULLog.i(TAG, "showVideoAdv----" + "onCompletedAd:");
            }

            @Override
            public void onClickAd() {
                ULLog.i(TAG, "showVideoAdv----" + "onClickAd:");
                showClicked(advType.typeVideo, json);
                String advId = json.get("advId").asString();
                String advGroupId = getBaseAdvInfoGroupIdById(advId);
                String advEventDesc = ULTool.GetJsonVal(json, "tag", "");
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(ULAccountType.ULA_GAME_ADV_INFO), "ULUcAdv", "video", "clicked", "", advGroupId, advId, advEventDesc, ""));
            }

            @Override
            public void onCloseAd() {
                ULLog.i(TAG, "showVideoAdv----" + "onCloseAd:");
                // Close is where video success is counted: the flag is cleared, the controller
                // destroyed, showClose notified and a "success" record posted.
                isAdvPlaying = false;
                if (mControllerVideo != null) {
                    mControllerVideo.destroyAd();
                    mControllerVideo = null;
                }
                showClose(advType.typeVideo, json);
                String advId = json.get("advId").asString();
                String advGroupId = getBaseAdvInfoGroupIdById(advId);
                String advEventDesc = ULTool.GetJsonVal(json, "tag", "");
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(ULAccountType.ULA_GAME_ADV_INFO), "ULUcAdv", "video", "success", "", advGroupId, advId, advEventDesc, ""));
            }
        });
        NGASDK mNGASDK = NGASDKFactory.getNGASDK();
        mNGASDK.loadAd(properties);
    }

    @Override
    public void showBannerAdv(JsonValue json) {
    }

    @Override
    public void showInterstitialAdv(final JsonValue json) {
        final JsonObject interJson = json.asObject();
        String advId = interJson.get("advId").asString();
        final String advGroupId = getBaseAdvInfoGroupIdById(advId);
        final String advEventDesc = ULTool.GetJsonVal(interJson, "tag", "");
        ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(ULAccountType.ULA_GAME_ADV_INFO), "ULUcAdv", "interstitial", "branchAdvRequest", "", advGroupId, advId, advEventDesc, ""));
        isStopDispatch = ULTool.GetJsonValBoolean(interJson, "isStopDispatch", false);
        // Interstitials have no in-progress guard, so each request starts its own load.
        // mPropertiesInter and mControllerInter keep only the latest one.
        if (!isInitSuccess) {
            showNextAdv(advType.typeInterstitial, interJson, isStopDispatch);
            ULEventDispatcher.getInstance().dispatchEventWith("eventShowUcAdvCallBack", "init failed");
            ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(ULAccountType.ULA_GAME_ADV_INFO), "ULUcAdv", "interstitial", "failed", "init failed", advGroupId, advId, advEventDesc, ""));
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    onInterLoad(interJson);
                }
            });
        }
    }

    private void onInterLoad(final JsonObject json) {
        final String advId = json.get("advId").asString();
        final String advGroupId = getBaseAdvInfoGroupIdById(advId);
        final String advEventDesc = ULTool.GetJsonVal(json, "tag", "");
        // Built on the game activity with a null last argument, whereas the splash passes its
        // container in that position.
        mPropertiesInter = new NGAInsertProperties(NorroViaManager.getGameActivity(), appId, insertPosId, null);
        mPropertiesInter.setListener(new NGAInsertListener() {
            @Override
            public void onShowAd() {
                ULLog.i(TAG, "showInterstitialAdv----" + "onShowAd:");
                showAdv(advType.typeInterstitial, json);
                // Interstitial success is recorded when the ad shows, whereas video success is
                // recorded on close.
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(ULAccountType.ULA_GAME_ADV_INFO), "ULUcAdv", "interstitial", "success", "", advGroupId, advId, advEventDesc, ""));
            }

            @Override
            public void onRequestAd() {
                ULLog.i(TAG, "showInterstitialAdv----" + "onRequestAd:");
            }

            @Override
            public <T extends NGAdController> void onReadyAd(T ngaAdController) {
                ULLog.i(TAG, "showInterstitialAdv----" + "onReadyAd:");
                showReady(advType.typeInterstitial, json);
                mControllerInter = (NGAInsertController) ngaAdController;
                mControllerInter.showAd();
            }

            @Override
            public void onErrorAd(int i, String s) {
                ULLog.e(TAG, "showInterstitialAdv----" + "onErrorAd:" + s);
                // The failed request goes to showNextAdv with the current isStopDispatch, followed
                // by the failure event and record.
                showNextAdv(advType.typeInterstitial, json, isStopDispatch);
                ULEventDispatcher.getInstance().dispatchEventWith("eventShowUcAdvCallBack", s);
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(ULAccountType.ULA_GAME_ADV_INFO), "ULUcAdv", "interstitial", "failed", s, advGroupId, advId, advEventDesc, ""));
            }

            @Override
            public void onCloseAd() {
                ULLog.i(TAG, "showInterstitialAdv----" + "onCloseAd:");
                showClose(advType.typeInterstitial, json);
                // Both close and click dismiss the ad through removeInterAdv.
                removeInterAdv();
            }

            @Override
            public void onClickAd() {
                ULLog.i(TAG, "showInterstitialAdv----" + "onClickAd:");
                showClicked(advType.typeInterstitial, json);
                removeInterAdv();
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray(String.valueOf(ULAccountType.ULA_GAME_ADV_INFO), "ULUcAdv", "interstitial", "clicked", "", advGroupId, advId, advEventDesc, ""));
            }
        });
        NGASDK mNGASDK = NGASDKFactory.getNGASDK();
        mNGASDK.loadAd(mPropertiesInter);
    }

    private void removeInterAdv() {
        // The null check makes a second call, such as a close after a click, do nothing.
        if (mControllerInter != null) {
            mControllerInter.cancelAd();
            mControllerInter.closeAd();
            mControllerInter = null;
        }
    }

    @Override
    public void showEmbeddedAdv(JsonValue json) {
    }

    @Override
    public void showGiftAdv(JsonValue json) {
    }

    @Override
    public void showIconAdv(JsonValue json) {
    }

    @Override
    public void showUrlAdv(JsonValue json) {
    }

    @Override
    public void closeAdv(JsonValue json) {
    }

    @Override
    public void onInitModule() {
        ULLog.i(TAG, "onInitModule!");
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onAttachedToWindow() {

    }

    //添加SDK接口监听
    private void addListener() {
        //监听开屏广告事件
        ULEventDispatcher.getInstance().addEventListener("eventShowUcSplashAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                event.stopImmediatePropagation();
                // event.data is cast to JsonValue and must hold an object with a string "advId",
                // because every show method reads it with asObject and asString.
                showSplashAdv((JsonValue) event.data);
            }
        });

        //监听视频类型广告事件
        ULEventDispatcher.getInstance().addEventListener("eventShowUcVideoAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                event.stopImmediatePropagation();
                showVideoAdv((JsonValue) event.data);
            }
        });

        //监听插屏广告事件
        ULEventDispatcher.getInstance().addEventListener("eventShowUcInterAdv", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                event.stopImmediatePropagation();
                showInterstitialAdv((JsonValue) event.data);
            }
        });
    }

    @Override
    public void onDisposeModule() {
        // Only references are dropped here; no destroy or close call is made on the SDK objects.
        mControllerVideo = null;
        propertiesSplash = null;
        container = null;
    }

    @Override
    public String onJsonAPI(String paramInJson) {
        // The JSON API, channel info and JSON-RPC hooks all return null.
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject baseChannelInfo) {
        return null;
    }

    @Override
    public void onShowSuccess(advType advtype) {

    }

    @Override
    public void onShowFailed(advType advtype) {

    }

    @Override
    public void onShowCancel(advType advtype) {

    }

    @Override
    public String onJsonRpcCall(String jsonRpcCallStr) {
        return null;
    }

    @Override
    public void onSplashCreate() {

    }

    @Override
    public void onSplashStart() {

    }

    @Override
    public void onSplashResume() {
        // Example trace: a pause sets false. If the ad then closes while paused, calcCanJump only
        // sets true, and the next resume sees true and removes the splash. A resume with no close
        // pending just sets true, so a later close removes the splash at once.
        if (mCanJump) {
            calcCanJump();
        }
        mCanJump = true;
    }

    @Override
    public void onSplashPause() {
        mCanJump = false;
    }

    @Override
    public void onSplashStop() {

    }

    @Override
    public void onSplashRestart() {

    }

    @Override
    public void onSplashDestroy() {

    }

    /**
     * Works as a two-step gate between resume and ad close. The first step sets mCanJump, and a
     * call that finds it already true removes the splash.
     */
    private void calcCanJump() {
        if (mCanJump) {
            ULSplashActivity.removeULSplash();
        } else {
            mCanJump = true;
        }
    }
}
