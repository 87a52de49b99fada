package com.tortarel.juhuotong.speed;

import com.tortarel.jht.smallmodule.BaseApplication;

/**
 * The app's Application: BaseApplication keeps it for getAppContext(), then InitUtil sets up the
 * libraries and tools the app needs at start.
 */
public class SmallApp extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        InitUtil.init(this);
    }
}
