/*
 * Keeps a static handle to the running Application for code without a Context, and pins the
 * resources' font scale at 1.0 so text ignores the system font-size setting.
 */
package com.tortarel.jht.smallmodule;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.multidex.MultiDexApplication;

public   class  BaseApplication extends MultiDexApplication {

    /**
     * Null until onCreate runs, so getAppContext throws instead of returning null.
     */
    private static Application mApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
    }

    /** 得到Application对象 */
    public static Application getAppContext() {
        checkNull(mApplication);
        return mApplication;
    }

    private static void checkNull(Object obj){
        if(obj == null){
            throw new RuntimeException("check whether the app has a Application class extends BaseApplication ? or forget to invoke super class's constructor first!");
        }
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources != null){
            Configuration configuration = resources.getConfiguration();
            // The configuration is rewritten only when the scale differs, so later calls skip the
            // update.
            if (configuration != null && configuration.fontScale != 1.0f) {//非默认值
                configuration.fontScale = 1.0f;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return resources;
    }
}
