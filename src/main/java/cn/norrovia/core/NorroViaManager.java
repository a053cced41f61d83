/*
 * Acts as a static hub between the game and the SDK modules. init stores the activity and
 * listener, builds the channel-info object, and creates module objects by reflection from
 * configured names. JsonAPI reads the game's JSON commands and routes them to the pay, ad and exit
 * handlers, or passes them to the event dispatcher under the command name. Replies go back through
 * JsonRpcCall, which posts to the main looper and holds messages in msgList until "/c/setVersion"
 * sets isInit and flushes them. The lifecycle methods notify dispatcher listeners and also send a
 * "/c/lifeCycle" message to the game.
 */
package cn.norrovia.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.norrovia.account.ULAccountType;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.module.sdk.ULAccountTask;
import cn.norrovia.reflecter.NorroViaListener;
import cn.norrovia.reflecter.NorroViaReflecter;
import cn.norrovia.utils.ULGetDeviceId;
import cn.norrovia.utils.ULNotchPhone;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.ULVerifyPayStatus;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ULSDK入口中心类。
 * 当前类分为两部分，第一部分包含Json API接口，主要是CMD命令相关，第二部分是所有的Android生命周期开放的方法,用于分发第三方渠道本地回调。
 * <p>
 * JsonRpcCall(cmd,data);
 * 参数cmd为命令，参数data为返回参数。
 */
public class NorroViaManager {
    private static final String TAG = "NorroViaManager";
    /**
     * Set by init and read by getGameActivity and initView; it is null until init runs.
     */
    private static Activity gameActivity;
    /**
     * Receives each outgoing JSON string through onResponse, but only once isInit is true or when
     * msgList is flushed.
     */
    public static NorroViaListener sdkListener;
    /**
     * Keyed by module name, which is a simple class name under cn.norrovia.module.sdk. A name
     * present here is never instantiated again, whether it came from initModuleClass or initAdv.
     */
    public static Map<String, Class<?>> moduleClassMap = new HashMap<>();
    /**
     * Holds the single instance created for each module name; initAdv looks its ad modules up here
     * by name.
     */
    public static Map<String, Object> moduleObjectMap = new HashMap<>();
    /**
     * Built once in init and sent to the game on "/c/setVersion". exitGame reads "isThirdExit"
     * from it, but ResultChannelInfo does not write that key, so with only those keys exitGame
     * takes its false default.
     */
    public static JsonObject baseChannelInfo = null;
    /**
     * False until the game sends "/c/setVersion". While false, JsonRpcCall queues messages instead
     * of delivering them.
     */
    private static boolean isInit = false;
    /**
     * JSON strings built before isInit became true, kept in arrival order until JsonRpcCallQueue
     * replays and clears them.
     */
    private static ArrayList<String> msgList = new ArrayList<>();
    /**
     * Stamped into each openAdv request and then incremented, so the first request carries 0. Two
     * requests with the same advId and tag therefore still produce different JSON strings for the
     * request and timeout tasks.
     */
    public static long advRequestSerialNum = 0;

    /**
     * gameActivity must be assigned before ResultChannelInfo, because that method reads the device
     * id and version through getGameActivity. The init event is dispatched last, after every
     * configured module has been constructed.
     */
    public static void init(Activity activity, NorroViaListener listener) {
        gameActivity = activity;
        sdkListener = listener;
        //1 获取基础渠道信息
        baseChannelInfo = ResultChannelInfo();
        //2 初始化ModuleBaseSdk
        ULModuleBaseSdk.init();
        //3 根据配置初始化Module
        initModuleClass();
        //4 分发主Activity中的初始化事件
        ULEventDispatcher.getInstance().dispatchEventWith("eventOnInitSdkInMainActivity", gameActivity);
    }

    /**
     * Every argument must be a View whose layout params are FrameLayout.LayoutParams or null; any
     * other params type throws ClassCastException at the cast. Null params are replaced with
     * WRAP_CONTENT in both directions before the notch margins are applied.
     */
    public static void initView(Object... args) {
        int[] size = ULNotchPhone.getNotchSize(gameActivity);
        for (int i = 0; i < args.length; i++) {
            View view = (View) args[i];
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            }
            // The notch array is read in the order top, left, bottom, right, matching the four
            // assignments below.
            layoutParams.topMargin = size[0];
            layoutParams.leftMargin = size[1];
            layoutParams.bottomMargin = size[2];
            layoutParams.rightMargin = size[3];
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Each type's list is an underscore-separated string of module names, for example "A_B" for
     * video. The union of all six lists is created as ad modules, and each module then gets a
     * priority for every type.
     */
    public static void initAdv() {
        // 拆分出不同类型广告展示的广告渠道列表
        HashMap<ULModuleBaseAdv.advType, String[]> advModuleArrayMap = new HashMap<>();
        advModuleArrayMap.put(ULModuleBaseAdv.advType.typeSplash, ULTool.getCopOrConfigString(ULCop.ADV_SHOW_SPLASH_LIST, "").split("_"));
        advModuleArrayMap.put(ULModuleBaseAdv.advType.typeInterstitial, ULTool.getCopOrConfigString(ULCop.ADV_SHOW_INTER_LIST, "").split("_"));
        advModuleArrayMap.put(ULModuleBaseAdv.advType.typeVideo, ULTool.getCopOrConfigString(ULCop.ADV_SHOW_VIDEO_LIST, "").split("_"));
        advModuleArrayMap.put(ULModuleBaseAdv.advType.typeBanner, ULTool.getCopOrConfigString(ULCop.ADV_SHOW_BANNER_LIST, "").split("_"));
        advModuleArrayMap.put(ULModuleBaseAdv.advType.typeUrl, ULTool.getCopOrConfigString(ULCop.ADV_SHOW_URL_LIST, "").split("_"));
        advModuleArrayMap.put(ULModuleBaseAdv.advType.typeEmbedded, ULTool.getCopOrConfigString(ULCop.ADV_SHOW_EMBEDDED_LIST, "").split("_"));

        // 汇总所有类型中需要初始化的广告模块，去重
        ArrayList<String> initAdvArrayList = new ArrayList<>();
        for (Map.Entry<ULModuleBaseAdv.advType, String[]> entry : advModuleArrayMap.entrySet()) {
            for (String moduleName : entry.getValue()) {
                // An empty config string splits into a single "" element, and "A__B" yields an
                // empty element too, so blanks are skipped here. Because the map is a HashMap, the
                // order of the combined list follows hash order, not type order.
                if (!"".equals(moduleName) && !initAdvArrayList.contains(moduleName)) {
                    initAdvArrayList.add(moduleName);
                }
            }
        }
        String[] initAdvArray = initAdvArrayList.toArray(new String[initAdvArrayList.size()]);
        try {
            // Only classes assignable to ULModuleBaseAdv are created. If a constructor fails, the
            // exception ends the loop, but modules already created stay registered and still
            // receive priorities below.
            initModuleClassByClass(initAdvArray, ULModuleBaseAdv.class);
        } catch (Exception e) {
            Log.e(TAG, "initAdv: initModuleClassByClass error");
            e.printStackTrace();
        }
        for (String moduleName : initAdvArray) {
            // Looks up by name, so a module that an earlier initModuleClass call already created
            // also gets its priorities here.
            ULModuleBaseAdv advObj = (ULModuleBaseAdv) moduleObjectMap.get(moduleName);
            if (advObj != null) {
                HashMap<ULModuleBaseAdv.advType, Integer> advPriorityMap = new HashMap<>();
                for (Map.Entry<ULModuleBaseAdv.advType, String[]> entry : advModuleArrayMap.entrySet()) {
                    ULModuleBaseAdv.advType key = entry.getKey();
                    List list = Arrays.asList(entry.getValue());
                    // Earlier positions get larger values. For the list ["A","B","C"], A gets 3, B
                    // gets 2 and C gets 1, while a module missing from a type's list gets -2.
                    // indexOf uses the first occurrence if a name repeats.
                    int idx = list.indexOf(moduleName);
                    if (idx != -1) {
                        idx = list.size() - idx;
                    } else {
                        idx = -2;
                    }
                    advPriorityMap.put(entry.getKey(), idx);
                }
                // The map always has an entry for all six types, so a module can tell "not listed"
                // (-2) apart from a low priority.
                advObj.initModuleBaseAdv(advPriorityMap);
            }
        }
    }

    /**
     * Creates every configured module with no type filter. An exception stops at the failing
     * module, and those created before it are kept.
     */
    public static void initModuleClass() {
        try {
            initModuleClassByClass(ULConfig.getModuleList(), null);
        } catch (Exception e) {
            Log.e(TAG, "initModuleClass: initModuleClassByClass error");
            e.printStackTrace();
        }
    }

    /**
     * Resolves each name to cn.norrovia.module.sdk.<name> and requires a public no-argument
     * constructor. A missing class is only logged and skipped, but a missing constructor or a
     * failing constructor throws and aborts the remaining names.
     */
    public static void initModuleClassByClass(String[] moduleNameList, Class<?> classFilter) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        for (String moduleName : moduleNameList) {
            String moduleClassFullName = "cn.norrovia.module.sdk" + "." + moduleName;
            Class objClass;
            try {
                objClass = Class.forName(moduleClassFullName);
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "initModuleClassByClass: class " + moduleClassFullName + "not found ,continue");
                //class not found时，直接跳过,不再继续
                continue;
            }
            // A class rejected by the filter is not recorded, so a later call with another filter
            // can still create it. A class that passes is put in moduleClassMap before
            // construction, so if its constructor throws, the name stays mapped without an object
            // and is not retried.
            if (!moduleClassMap.containsKey(moduleName) && (classFilter == null || classFilter.isAssignableFrom(objClass))
            ) {
                moduleClassMap.put(moduleName, objClass);
                Constructor<?> constructor = objClass.getConstructor();
                Object obj = constructor.newInstance();
                moduleObjectMap.put(moduleName, obj);
            }
        }
    }


    /**
     * 获取游戏主Activity
     */
    public static Activity getGameActivity() {
        return gameActivity;
    }

    /**
     * CP调用的Json接口，按cmd分发
     */
    public static String JsonAPI(String paramInJson) {
        // Expects {"cmd":...,"data":...}. If "cmd" is absent, get returns null and asString
        // throws. An absent "data" is passed on as null.
        ULLog.e(TAG, "JsonAPI:" + paramInJson);
        JsonObject json = JsonObject.readFrom(paramInJson);
        String cmd = json.get("cmd").asString();
        JsonValue data = json.get("data");
        switch (cmd) {
            case "/c/openPay":
                openPay(data);
                break;
            case "/c/exitGame":
                exitGame(data);
                break;
            case "/c/openAdv":
                openAdv(data);
                break;
            case "/c/setVersion":
                ULLog.e(TAG, "baseChannelInfo:" + baseChannelInfo);
                // isInit is set before the queue is flushed, so runnables already posted but not
                // yet run deliver directly. Queued messages are replayed synchronously on this
                // thread, and the channel info is posted after them, so it reaches the game later.
                isInit = true;
                JsonRpcCallQueue();
                JsonRpcCall("/c/channelInfoResult", baseChannelInfo);
                ULEventDispatcher.getInstance().dispatchEventWith("eventOpenReissue", null);
                break;
            case "/c/openShare":
                ULEventDispatcher.getInstance().dispatchEventWith("eventOpenShare", data);
                break;
            case "/c/ulWebView":
                ULWebView.ulWebView(data);
                break;
            case "/c/openUlMoreGame":
                ULMoreGame.showMoreGame();
                break;
            // Any other command string becomes an event name, with data passed through unchanged.
            default:
                ULLog.i(TAG, "CMD----->>>>" + cmd);
                ULEventDispatcher.getInstance().dispatchEventWith(cmd, data);
                break;
        }
        // Results reach the game only asynchronously through JsonRpcCall; the direct return value
        // is always empty.
        return "";
    }

    /**
     * Any exception is logged and the object is returned with only the keys added before the
     * failure.
     */
    public static JsonObject ResultChannelInfo() {
        JsonObject channelInfoObj = null;
        try {
            channelInfoObj = new JsonObject();
            // 1 uuid
            channelInfoObj.add("uuid", ULGetDeviceId.getUserId(getGameActivity()));
            // 2 sdKcard
            channelInfoObj.add("sdcardPath", ULTool.getExternalStoragePath());
            // 3 版本
            channelInfoObj.add("packageVersion", ULTool.getVersion(getGameActivity()));
            // 4 查询是否打开更多游戏
            boolean isMoreGame = ULCop.getCopBoolean(ULCop.SDK_MORE_GAME, false);
            channelInfoObj.add("isMoreGame", isMoreGame);
            // 5 cop表渠道号
            channelInfoObj.add("copChannelId", ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "cop_channel_id", "-1"));
            // set replaces an existing key while add appends; on this fresh object both give one
            // entry per key.
            channelInfoObj.set("norroviaVersion", ULConfig.getSdkVersion());
            /**
             * 6 是否展示H5的广告
             * */
            String advH5Url = ULCop.getCopString(ULCop.ADV_H5_URL, "");
            // The flag is true exactly when the H5 ad URL in the cop table is non-empty.
            if ("".equals(advH5Url)) {
                channelInfoObj.set("isShowUrlAdIcon", false);
            } else {
                channelInfoObj.set("isShowUrlAdIcon", true);
            }
            /**
             * 7 是否展示UL的更多游戏页面
             * */
            String urlMoreGame = ULCop.getCopString(ULCop.UL_MORE_GAME_URL, "");
            // Same rule for the more-games URL: true exactly when it is non-empty.
            if ("".equals(urlMoreGame)) {
                channelInfoObj.set("isULMoreGame", false);
            } else {
                channelInfoObj.set("isULMoreGame", true);
            }
            channelInfoObj.set("copInfo", ULCop.getCopJsonString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return channelInfoObj;
    }

    /**
     * 将结果通过JsonRpcCall回调给游戏
     *
     * @param cmd     返回参数类型
     * @param dataObj 返回数据JSON对象
     */
    public static void JsonRpcCall(final String cmd, final JsonValue dataObj) {
        // Posting to the main looper means onResponse runs on the UI thread, in post order, even
        // when called from the main thread itself.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                JsonObject rpcCallJsonObj = new JsonObject();
                rpcCallJsonObj.add("cmd", cmd);
                rpcCallJsonObj.add("data", dataObj);
                ULLog.e(TAG, "JsonRpcCall:" + rpcCallJsonObj.toString());
                // Both task helpers get the message string while requestSerialNum is still inside
                // the data. The number is stripped only afterwards, so the game never sees it.
                ULTimeOut.stopTimeOutTask(rpcCallJsonObj.toString());
                ULRequestManager.destroyRequestTask(rpcCallJsonObj.toString());
                if ("/c/openAdvResult".equals(cmd)) {
                    // The caller's data object loses the key in place. asObject throws if the data
                    // is not a JSON object.
                    dataObj.asObject().remove("requestSerialNum");
                    rpcCallJsonObj.set("data", dataObj);
                }
                // A queued message is stored after stripping, so replay sends the same text as
                // direct delivery would.
                if (!isInit) {
                    msgList.add(rpcCallJsonObj.toString());
                    ULLog.e(TAG, "JsonRpcCall----warning:!!!!!未设置setVersion,当前消息无法返回给客户端!!!!!!!");
                } else {
                    sdkListener.onResponse(rpcCallJsonObj.toString());
                }
            }
        });
    }

    /**
     * Called only from the "/c/setVersion" branch. It replays messages in the order they were
     * queued, then empties the list so none is sent twice.
     */
    private static void JsonRpcCallQueue() {
        if (msgList.size() != 0) {
            for (String msg : msgList) {
                ULLog.e(TAG, "JsonRpcCallQueue:" + msg);
                sdkListener.onResponse(msg);
            }
            msgList.clear();
        }
    }

    /**
     * 将结果通过JsonRpcCall回调给游戏
     *
     * @param cmd      返回参数类型
     * @param dataJson 返回数据JSON字符串
     */

    public static void JsonRpcCall(final String cmd, final String dataJson) {
        // Parses dataJson as a JSON object and broadcasts eventOnJsonRpcCall to listeners before
        // delivery. Unlike the JsonValue overload, it does not touch timeout or request tasks and
        // does not strip requestSerialNum.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                JsonObject rpcCallJsonObj = new JsonObject();
                rpcCallJsonObj.add("cmd", cmd);
                rpcCallJsonObj.add("data", JsonObject.readFrom(dataJson));
                ULLog.e(TAG, "JsonRpcCall:" + rpcCallJsonObj.toString());
                //广播JsonRpcCall事件
                ULEventDispatcher.getInstance().dispatchEventWith("eventOnJsonRpcCall", rpcCallJsonObj.toString());
                if (!isInit) {
                    msgList.add(rpcCallJsonObj.toString());
                } else {
                    sdkListener.onResponse(rpcCallJsonObj.toString());
                }
            }
        });
    }

    /**
     * 支付统一接口
     *
     * @param parms 支付参数
     */
    public static void openPay(JsonValue parms) {
        // Stops when ULVerifyPayStatus rejects the parameters; otherwise the data must contain a
        // string "payId".
        ULLog.e(TAG + "，openPay");
        if (!ULVerifyPayStatus.VerifyStatus(parms)) {
            ULLog.e(TAG, "JsonAPI stop run next step! because ULVerifyPayStatus is False!");
        } else {
            String payId = parms.asObject().get("payId").asString();
            int payPolicy = ULModuleBaseSdk.getBasePayInfoPolicy(payId);
            // Policy 2 routes to eventOpenULPay. Every other value, including 0 and 1, fires
            // eventPrepareOpenPay and then eventOpenPay in that order.
            switch (payPolicy) {
                case 2:
                    ULEventDispatcher.getInstance().dispatchEventWith("eventOpenULPay", parms);
                    break;
                case 1:
                case 0:
                default:
                    // 支付之前的回调逻辑
                    ULEventDispatcher.getInstance().dispatchEventWith("eventPrepareOpenPay", parms);
                    // 分发openPay事件，由渠道监听实现
                    ULEventDispatcher.getInstance().dispatchEventWith("eventOpenPay", parms);
                    break;
            }
        }
    }

    /**
     * 展示广告统一接口,paramIn:
     * {
     * "tag": "myTag", //标记
     * "advId":"1",//广告Id
     * }
     *
     * @param data 展示广告参数
     */
    public static void openAdv(JsonValue data) {
        // data must be a JSON object with a string "advId", and it is changed in place:
        // requestSerialNum is added here and carried in every callback below.
        JsonObject parmsJson = data.asObject();
        parmsJson.add("requestSerialNum", advRequestSerialNum++);
        ULLog.i(TAG, "openAdv:" + "----start:" + parmsJson.toString());
        String advId = parmsJson.get("advId").asString();
        // 获取广告事件标记tag
        String advEventDesc = ULTool.GetJsonVal(parmsJson, "tag", "");
        // 根据广告位id获取广告分组id
        String advGroupId = ULModuleBaseAdv.getBaseAdvInfoGroupIdById(advId);
        //根据广告位获取广告类型type
        String advType = ULModuleBaseAdv.getBaseAdvInfoTypeById(advId);
        // An empty type means the advId has no configured type. The splash id removes the splash
        // screen instead of reporting a show failure.
        if ("".equals(advType)) {
            ULLog.e(TAG, "无此广告类型,请检查配置");
            if (ULSplashActivity.SPLASH_ADV_ID.equals(advId)) {
                ULSplashActivity.removeULSplash();
            } else {
                ULCallBackManager.getInstance().callBackExit(0, "show adv failed", parmsJson);
            }
        } else {
            // 判断广告是否正在请求
            if (ULRequestManager.getRequestTaskState("/c/openAdv", parmsJson)) {
                ULLog.e("ULTimeOut", "广告展示中,请勿重复展示:" + "/c/openAdv" + "_" + advId);
                ULCallBackManager.getInstance().callBackExit(0, "show adv failed", parmsJson);
            } else {
                JsonObject paramInJson = new JsonObject();
                paramInJson.add("cmd", "/c/openAdv");
                paramInJson.add("data", parmsJson);
                //创建请求任务
                ULRequestManager.createRequestTask(paramInJson.toString());
                //开始超时计时,在返回结果后停止
                ULTimeOut.startTimeOutTask(paramInJson.toString());
                //3 统计上报
                //3.1 上报广告初始化
                ULCallBackManager.getInstance().callBackInit(parmsJson);
                //3.2 上报广告请求
                ULAccountTask.postData(new String[]{String.valueOf(ULAccountType.ULA_GAME_ADV_INFO), "", advType, "totalAdvRequest", "", advGroupId, advId, advEventDesc, ""});
                //4 广播openAdv事件
                //4.1 广播展示对应类型的显示事件
                switch (advType) {
                    case "splash":
                        //展示SplashAdv事件之前的回调逻辑
                        ULEventDispatcher.getInstance().dispatchEventWith("eventPrepareShowSplashAdv", parmsJson);
                        // dispatchEventWith returns false when no listener handled the event. For
                        // splash that removes the splash screen; for the other types it reports a
                        // show failure.
                        boolean hasSplashAdv = ULEventDispatcher.getInstance().dispatchEventWith("eventShowSplashAdv", parmsJson);
                        if (!hasSplashAdv) {
                            ULSplashActivity.removeULSplash();
                        }
                        break;
                    case "video":
                        //展示视频广告事件之前的回调逻辑
                        ULEventDispatcher.getInstance().dispatchEventWith("eventPrepareShowVideoAdv", parmsJson);
                        boolean hasVideoAdv = ULEventDispatcher.getInstance().dispatchEventWith("eventShowVideoAdv", parmsJson);
                        if (!hasVideoAdv) {
                            ULCallBackManager.getInstance().callBackExit(0, "show adv failed", parmsJson);
                        }
                        break;
                    case "banner":
                        //展示Banner事件之前的回调逻辑
                        ULEventDispatcher.getInstance().dispatchEventWith("eventPrepareShowBannerAdv", parmsJson);
                        boolean hasBannerAdv = ULEventDispatcher.getInstance().dispatchEventWith("eventShowBannerAdv", parmsJson);

                        if (!hasBannerAdv) {
                            ULCallBackManager.getInstance().callBackExit(0, "show adv failed", parmsJson);
                        }
                        break;
                    case "interstitial":
                        //展示插入事件之前的回调逻辑
                        ULEventDispatcher.getInstance().dispatchEventWith("eventPrepareShowIntersititialAdv", parmsJson);
                        boolean hasInterAdv = ULEventDispatcher.getInstance().dispatchEventWith("eventShowIntersititialAdv", parmsJson);
                        //返回 false ,说明没有监听,回调展示失败
                        if (!hasInterAdv) {
                            ULCallBackManager.getInstance().callBackExit(0, "show adv failed", parmsJson);
                        }
                        break;
                    case "url":
                        //展示url广告事件之前的回调逻辑
                        ULEventDispatcher.getInstance().dispatchEventWith("eventPrepareShowUrlAdv", parmsJson);
                        boolean hasUrlAdv = ULEventDispatcher.getInstance().dispatchEventWith("eventShowUrlAdv", parmsJson);
                        if (!hasUrlAdv) {
                            ULCallBackManager.getInstance().callBackExit(0, "show adv failed", parmsJson);
                        }
                        break;
                    case "embedded":
                        //展示嵌入式广告事件之前的回调逻辑
                        ULEventDispatcher.getInstance().dispatchEventWith("eventPrepareShowEmbeddedAdv", parmsJson);
                        boolean hasEmbedded = ULEventDispatcher.getInstance().dispatchEventWith("eventShowEmbeddedAdv", parmsJson);
                        if (!hasEmbedded) {
                            ULCallBackManager.getInstance().callBackExit(0, "show adv failed", parmsJson);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * 退出游戏,根据渠道信息中的isThirdExit判断使用哪个事件,默认isThirdExit:false
     */
    public static void exitGame(JsonValue parms) {
        // The default false sends the game to eventExitGameWithoutThird. Only a true "isThirdExit"
        // fires the prepare and third-party exit events, in that order.
        boolean isThirdExit = ULTool.GetJsonValBoolean(baseChannelInfo, "isThirdExit", false);
        if (isThirdExit) {
            // 退出游戏之前的回调逻辑
            ULEventDispatcher.getInstance().dispatchEventWith("eventPrepareExitGame", parms);
            ULEventDispatcher.getInstance().dispatchEventWith("eventExitGame", parms);
        } else {
            ULEventDispatcher.getInstance().dispatchEventWith("eventExitGameWithoutThird", parms);
        }
    }


    public static void onCreate() {
    }

    /**
     * 生命周期-onStart
     */
    public static void onStart() {
        //分发给其他注册的事件
        ULEventDispatcher.getInstance().dispatchEventWith("eventOnStart", null);
        // Each lifecycle method follows the same order: dispatcher listeners run synchronously
        // first, then a "/c/lifeCycle" message naming the callback is posted. Before
        // "/c/setVersion" that message is queued and replayed later.
        JsonObject jsonParms = new JsonObject();
        jsonParms.add("lifeCycle", "onStart");
        JsonRpcCall("/c/lifeCycle", jsonParms);
    }

    /**
     * 生命周期-onResume
     */
    public static void onResume() {
        //分发给其他注册的事件
        ULEventDispatcher.getInstance().dispatchEventWith("eventOnResume", null);
        JsonObject jsonParms = new JsonObject();
        jsonParms.add("lifeCycle", "onResume");
        JsonRpcCall("/c/lifeCycle", jsonParms);
    }

    /**
     * 生命周期-onPause
     */
    public static void onPause() {
        //分发给其他注册的事件
        ULEventDispatcher.getInstance().dispatchEventWith("eventOnPause", null);
        JsonObject jsonParms = new JsonObject();
        jsonParms.add("lifeCycle", "onPause");
        JsonRpcCall("/c/lifeCycle", jsonParms);
    }

    /**
     * 生命周期-onStop
     */
    public static void onStop() {
        //分发给其他注册的事件
        ULEventDispatcher.getInstance().dispatchEventWith("eventOnStop", null);
        JsonObject jsonParms = new JsonObject();
        jsonParms.add("lifeCycle", "onStop");
        JsonRpcCall("/c/lifeCycle", jsonParms);
    }

    /**
     * 生命周期-onRestart
     */
    public static void onRestart() {
        //分发给其他注册的事件
        ULEventDispatcher.getInstance().dispatchEventWith("eventOnRestart", null);
        JsonObject jsonParms = new JsonObject();
        jsonParms.add("lifeCycle", "onRestart");
        JsonRpcCall("/c/lifeCycle", jsonParms);
    }

    /**
     * 生命周期-onDestroy
     */
    public static void onDestroy() {
        //分发给其他注册的事件
        ULEventDispatcher.getInstance().dispatchEventWith("eventOnDestroy", null);
        JsonObject jsonParms = new JsonObject();
        jsonParms.add("lifeCycle", "onDestroy");
        JsonRpcCall("/c/lifeCycle", jsonParms);
    }

    /**
     * 生命周期-onActivityResult
     *
     * @param requestCode int
     * @param resultCode  int
     * @param data        Intent
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Listeners get a three-element array in the order requestCode, resultCode, data; the game
        // message carries only the callback name.
        Object[] dataObj = new Object[]{requestCode, resultCode, data};
        //分发给其他注册的事件
        ULEventDispatcher.getInstance().dispatchEventWith("eventOnActivityResult", dataObj);
        JsonObject jsonParms = new JsonObject();
        jsonParms.add("lifeCycle", "onActivityResult");
        JsonRpcCall("/c/lifeCycle", jsonParms);
    }

    /**
     * 生命周期-onBackPressed
     */
    public static void onBackPressed() {
        //分发给其他注册的事件
        ULEventDispatcher.getInstance().dispatchEventWith("eventOnBackPressed", null);
        JsonObject jsonParms = new JsonObject();
        jsonParms.add("lifeCycle", "onBackPressed");
        JsonRpcCall("/c/lifeCycle", jsonParms);
    }

    /**
     * 生命周期-onConfigurationChanged
     *
     * @param newConfig Configuration
     */
    public static void onConfigurationChanged(Configuration newConfig) {
        //分发给其他注册的事件
        ULEventDispatcher.getInstance().dispatchEventWith("eventOnConfigurationChanged", null);
        // Listeners receive null as data; newConfig itself is not passed on.
        JsonObject jsonParms = new JsonObject();
        jsonParms.add("lifeCycle", "onConfigurationChanged");
        JsonRpcCall("/c/lifeCycle", jsonParms);
    }

    /**
     * 生命周期-attachedToWindow
     */
    public static void onAttachedToWindow() {
        //分发给其他注册的事件
        ULEventDispatcher.getInstance().dispatchEventWith("eventOnAttachedToWindow", null);
        JsonObject jsonParms = new JsonObject();
        jsonParms.add("lifeCycle", "onAttachedToWindow");
        JsonRpcCall("/c/lifeCycle", jsonParms);
    }

    /**
     * 生命周期-onNewIntent, 当activity被唤醒
     */
    public static void onNewIntent(Intent intent) {
        //分发给其他注册的事件
        ULEventDispatcher.getInstance().dispatchEventWith("eventOnNewIntent", null);
        // As with configuration changes, listeners receive null rather than the intent.
        JsonObject jsonParms = new JsonObject();
        jsonParms.add("lifeCycle", "onNewIntent");
        JsonRpcCall("/c/lifeCycle", jsonParms);
    }

    /**
     * Acts only when a volume-up or volume-down key is released. It calls onBackPressed on the
     * named class by reflection, passing the key code as a decimal string. Any failure, including
     * the class being absent, is caught and only logged, and every other key event is ignored.
     */
    public static void dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                try {
                    String className = "cn.norrovia.module.modulecheck.MCULManager";
                    NorroViaReflecter.invokeMethod(className, "onBackPressed", null, new Class[]{String.class}, new Object[]{String.valueOf(event.getKeyCode())});
                } catch (Exception e) {
                    ULLog.e(TAG, "测试模块未添加!");
                }
            }
        }
    }
}
