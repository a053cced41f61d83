/*
 * Base class for advertisement modules that chains them per ad type by priority. Each subclass
 * constructor runs onConstructorAdv, where the module may exclude types. initModuleBaseAdv takes a
 * type-to-priority map and, for six of the eight types, inserts the module into a static
 * priority-ordered list for that type. It also registers a listener for that type's show event at
 * the same priority, then calls initModuleAdv. When a module cannot show, showNextAdv hands the
 * same request to the next module in the list or, at the end of the list, reports failure through
 * ULCallBackManager. showAdv, showFailed, showClicked and showClose pass results to
 * ULCallBackManager under a lower-case type name.
 */
package cn.norrovia.core;

import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 广告模块基类。
 * 按cop/配置中的展示列表优先级监听各类型的展示事件，失败时交给列表中的下一个广告模块。
 */
public abstract class ULModuleBaseAdv extends ULModuleBase {
    private static final String TAG = "ULModuleBaseAdv";

    /**
     * typeIcon and typeGift get no show listener and no list in initModuleBaseAdv, so showNextAdv
     * for either always ends in a failure report.
     */
    public enum advType {typeSplash, typeInterstitial, typeVideo, typeBanner, typeUrl, typeEmbedded, typeIcon, typeGift}

    // 每种广告类型的模块列表,按优先级从高到低
    private static final HashMap<advType, List<ULModuleBaseAdv>> advModuleListMap = new HashMap<>();
    // 每种广告类型中各模块的优先级
    private static final HashMap<advType, List<Integer>> advPriorityListMap = new HashMap<>();

    // 当前模块不支持的广告类型
    private final HashSet<advType> disableAdvTypeSet = new HashSet<>();

    public ULModuleBaseAdv() {
        super();
        // This runs after ULModuleBase has registered its listeners and after this class's own
        // fields are set, but before any subclass field initializer, so onConstructorAdv may use
        // disableAdvTypeSet but not subclass fields.
        onConstructorAdv();
    }

    /**
     * 根据广告位id获取广告类型(s_sdk_adv_info),未知时返回""
     */
    public static String getBaseAdvInfoTypeById(String advId) {
        // A null id, missing config or unknown id all yield "".
        return ULTool.GetJsonVal(getBaseAdvInfo(advId), "type", "");
    }

    /**
     * 根据广告位id获取广告分组id(s_sdk_adv_info),未知时返回""
     */
    public static String getBaseAdvInfoGroupIdById(String advId) {
        return ULTool.GetJsonVal(getBaseAdvInfo(advId), "groupId", "");
    }

    private static JsonObject getBaseAdvInfo(String advId) {
        if (advId == null) {
            return null;
        }
        // The record is looked up as s_sdk_adv_info, then advId, in the SDK config.
        JsonObject advInfo = ULTool.GetJsonValObject(ULConfig.getConfigJsonObject(), "s_sdk_adv_info", null);
        return ULTool.GetJsonValObject(advInfo, advId, null);
    }

    /**
     * 设置当前模块不支持的广告类型(在onConstructorAdv中调用)
     */
    protected void setDisableAdvPriority(advType... types) {
        for (advType type : types) {
            // Being a set, repeats are harmless; types take effect only if added before
            // initModuleBaseAdv, which checks them.
            disableAdvTypeSet.add(type);
        }
    }

    /**
     * 按优先级监听各类型的展示事件(-2表示不在展示列表中)
     */
    public void initModuleBaseAdv(HashMap<advType, Integer> priorityMap) {
        addShowListener(priorityMap, advType.typeSplash, "eventShowSplashAdv");
        addShowListener(priorityMap, advType.typeVideo, "eventShowVideoAdv");
        addShowListener(priorityMap, advType.typeBanner, "eventShowBannerAdv");
        addShowListener(priorityMap, advType.typeInterstitial, "eventShowIntersititialAdv");
        addShowListener(priorityMap, advType.typeUrl, "eventShowUrlAdv");
        addShowListener(priorityMap, advType.typeEmbedded, "eventShowEmbeddedAdv");
        initModuleAdv();
    }

    private void addShowListener(HashMap<advType, Integer> priorityMap, final advType type, String eventName) {
        // A null map, a type missing from it, priority -2 or a disabled type each leave this type
        // unregistered.
        Integer priority = priorityMap == null ? null : priorityMap.get(type);
        if (priority == null || priority == -2 || disableAdvTypeSet.contains(type)) {
            return;
        }
        // 记录到该类型的模块列表中,优先级高的在前,相同的按加入顺序
        List<ULModuleBaseAdv> moduleList = advModuleListMap.get(type);
        List<Integer> priorityList = advPriorityListMap.get(type);
        if (moduleList == null) {
            moduleList = new ArrayList<>();
            priorityList = new ArrayList<>();
            advModuleListMap.put(type, moduleList);
            advPriorityListMap.put(type, priorityList);
        }
        int idx = 0;
        // The index walks past every entry with priority >= the new one, so ties go after earlier
        // modules. With [5, 3, 3], priority 3 lands at index 3 and priority 4 at index 1, giving
        // [5, 4, 3, 3]. Both lists are inserted at the same index so they stay aligned.
        while (idx < priorityList.size() && priorityList.get(idx) >= priority) {
            idx++;
        }
        moduleList.add(idx, this);
        priorityList.add(idx, priority);
        ULLog.i(TAG, getClass().getSimpleName() + " 监听 " + eventName + " 优先级:" + priority);

        // The dispatcher priority is the same value that orders the module list.
        ULEventDispatcher.getInstance().addEventListener(eventName, priority, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                // Propagation stops here, and the other modules of this type are reached only by
                // showNextAdv walking the list.
                event.stopImmediatePropagation();
                callShowAdv(ULModuleBaseAdv.this, type, (JsonValue) event.data);
            }
        });
    }

    private static void callShowAdv(ULModuleBaseAdv module, advType type, JsonValue json) {
        switch (type) {
            case typeSplash:
                module.showSplashAdv(json);
                break;
            case typeVideo:
                module.showVideoAdv(json);
                break;
            case typeBanner:
                module.showBannerAdv(json);
                break;
            case typeInterstitial:
                module.showInterstitialAdv(json);
                break;
            case typeUrl:
                module.showUrlAdv(json);
                break;
            case typeEmbedded:
                module.showEmbeddedAdv(json);
                break;
            case typeIcon:
                module.showIconAdv(json);
                break;
            case typeGift:
                module.showGiftAdv(json);
                break;
            default:
                break;
        }
    }

    /**
     * 当前模块展示失败,交给列表中的下一个广告模块;没有下一个(或isStopDispatch)时回调展示失败
     */
    protected void showNextAdv(advType type, JsonObject json, boolean isStopDispatch) {
        ULModuleBaseAdv nextModule = null;
        // With isStopDispatch set, no next module is looked up and the request goes straight to
        // the failure report.
        if (!isStopDispatch) {
            List<ULModuleBaseAdv> moduleList = advModuleListMap.get(type);
            if (moduleList != null) {
                // Position is found by indexOf. With [A, B, C], B hands over to C, while C, or a
                // module not in the list, has no successor.
                int idx = moduleList.indexOf(this);
                if (idx != -1 && idx + 1 < moduleList.size()) {
                    nextModule = moduleList.get(idx + 1);
                }
            }
        }
        if (nextModule != null) {
            ULLog.i(TAG, "showNextAdv:" + getClass().getSimpleName() + " -> " + nextModule.getClass().getSimpleName());
            // The next module is called directly, not through the dispatcher, with the same
            // request object.
            callShowAdv(nextModule, type, json);
        } else {
            ULLog.e(TAG, "showNextAdv:没有可展示的广告模块," + type + (isStopDispatch ? "(isStopDispatch)" : ""));
            // The failure is reported under the name of the last module that tried;
            // ULCallBackManager still drops it if the request was already answered.
            ULCallBackManager.getInstance().callBackEntry(getClass().getSimpleName(), getAdvTypeName(type),
                    ULCallBackManager.CallBackType.failed, json);
            if (type == advType.typeSplash) {
                // A failed splash also removes the splash screen.
                ULSplashActivity.removeULSplash();
            }
        }
    }

    /**
     * 广告展示成功
     */
    protected void showAdv(advType type, JsonObject json) {
        ULCallBackManager.getInstance().callBackEntry(getClass().getSimpleName(), getAdvTypeName(type),
                ULCallBackManager.CallBackType.show, json);
        // The result is sent to the game before the module's own onShowSuccess runs.
        onShowSuccess(type);
    }

    /**
     * 广告展示失败
     */
    protected void showFailed(advType type, JsonObject json) {
        ULCallBackManager.getInstance().callBackEntry(getClass().getSimpleName(), getAdvTypeName(type),
                ULCallBackManager.CallBackType.failed, json);
        // Unlike showNextAdv, this reports failure to the game at once without trying another
        // module.
        onShowFailed(type);
    }

    /**
     * 广告被点击
     */
    protected void showClicked(advType type, JsonObject json) {
        // Clicks are forwarded without the open-request check that applies to show results.
        ULCallBackManager.getInstance().callBackEntry(getClass().getSimpleName(), getAdvTypeName(type),
                ULCallBackManager.CallBackType.clicked, json);
    }

    /**
     * 广告关闭
     */
    protected void showClose(advType type, JsonObject json) {
        ULCallBackManager.getInstance().callBackEntry(getClass().getSimpleName(), getAdvTypeName(type),
                ULCallBackManager.CallBackType.close, json);
    }

    /**
     * 广告加载完成(不回调游戏)
     */
    protected void showReady(advType type, JsonObject json) {
        // Only logged; the game gets no message when an advertisement has loaded.
        ULLog.i(TAG, "showReady:" + getClass().getSimpleName() + "," + type + "," + json);
    }

    // 广告类型对应的配置类型名
    private static String getAdvTypeName(advType type) {
        // These names are what ULCallBackManager receives and logs as the advertisement type.
        switch (type) {
            case typeSplash:
                return "splash";
            case typeInterstitial:
                return "interstitial";
            case typeVideo:
                return "video";
            case typeBanner:
                return "banner";
            case typeUrl:
                return "url";
            case typeEmbedded:
                return "embedded";
            case typeIcon:
                return "icon";
            case typeGift:
                return "gift";
            default:
                return "";
        }
    }

    public abstract void initModuleAdv();

    //构造方法中调用,子类在此设置不支持的广告类型
    public abstract void onConstructorAdv();

    public abstract void showSplashAdv(JsonValue json);

    public abstract void showVideoAdv(JsonValue json);

    public abstract void showBannerAdv(JsonValue json);

    public abstract void showInterstitialAdv(JsonValue json);

    public abstract void showEmbeddedAdv(JsonValue json);

    public abstract void showGiftAdv(JsonValue json);

    public abstract void showIconAdv(JsonValue json);

    public abstract void showUrlAdv(JsonValue json);

    public abstract void closeAdv(JsonValue json);

    public abstract void onShowSuccess(advType type);

    public abstract void onShowFailed(advType type);

    public abstract void onShowCancel(advType type);
}
