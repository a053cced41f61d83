/*
 * Serves as the app's Application subclass that, in attachBaseContext, installs MultiDex, stores
 * itself in a static field, sets up the HTTP helper, local config and remote config, then creates
 * one ULIApplication per configured module by reflection. Android calls attachBaseContext before
 * onCreate, so the listener list is already filled when onCreate, onConfigurationChanged and
 * onLowMemory forward to each listener in list order.
 */
package cn.norrovia.core;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;

import cn.norrovia.core.myinterface.ULIApplication;
import cn.norrovia.utils.ULOkgoUtils;

import java.util.ArrayList;
import java.util.List;

public class ULApplication extends Application {
    private static final String TAG = "ULApplication";

    /**
     * Holds the first instance passed to setApplication; it stays null until attachBaseContext has
     * run.
     */
    private static Application mApplication = null;
    private List<ULIApplication> listenerArrayList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();

        for (ULIApplication appListener : listenerArrayList) {
            appListener.onFakeCreate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        for (ULIApplication appListener : listenerArrayList) {
            appListener.onFakeConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        for (ULIApplication appListener : listenerArrayList) {
            appListener.onFakeLowMemory();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        MultiDex.install(base);
        // Must come before OkgoInit, which reads getMApplication; ULConfig.initConfigInfo must
        // precede ULCop.initCopInfo and initFakeApplication, since both read ULConfig data.
        setApplication();
        ULOkgoUtils.OkgoInit(getMApplication());
        ULConfig.initConfigInfo(base);
        ULCop.initCopInfo(base);
        initFakeApplication();

        for (ULIApplication appListener : listenerArrayList) {
            appListener.onFakeAttachBaseContext(base);
        }
    }

    private void setApplication() {
        if (mApplication == null) {
            mApplication = this;
        }
    }

    public static Application getMApplication() {
        return mApplication;
    }

    /**
     * Builds each class name as package + prefix + module name. A missing class is skipped
     * silently; a failed cast or instantiation is logged and that module is left out. A module
     * listed twice yields two listeners.
     */
    void initFakeApplication() {
        String[] moduleNameList = ULConfig.getModuleList();

        for (String moduleName : moduleNameList) {
            String applicationName = ULConfig.MODULE_APPLICATION_CLASS_PACKAGE
                    + ULConfig.MODULE_APPLICATION_NAME_PREFIX + moduleName;

            try {
                Class<?> aClass = Class.forName(applicationName);

                if (aClass != null) {
                    listenerArrayList.add((ULIApplication) aClass.newInstance());
                }
            } catch (ClassNotFoundException e) {
                continue;
            } catch (Exception e) {
                ULLog.e(TAG, "initFakeApplication: " + applicationName + " 加载失败:" + e);
            }

        }
    }

}
