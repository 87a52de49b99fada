/*
 * Finds the running Application without needing a Context, by reflectively calling
 * ActivityThread.currentActivityThread().getApplication() and caching the result in a static
 * field.
 */
package com.tortarel.jht.basemodule.utils.net.cookie;

import android.app.Application;

import java.lang.reflect.Method;

public class GetApplication {

    private static Application application;


    public static Application get() {
        // The constructor fills the static field as a side effect. If reflection fails the field
        // stays null, get returns null, and the next call tries again.
        if (application == null) {
            synchronized (GetApplication.class) {
                if (application == null) {
                    new GetApplication();
                }
            }
        }
        return application;
    }

    private GetApplication() {
        //非sdk方式获取
        try {
            //通过ActivityThread获取全局的ActivityThread对象
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            if (activityThread == null) return;
            Method currentActivityThread = activityThread.getMethod("currentActivityThread");
            if (currentActivityThread == null) return;
            currentActivityThread.setAccessible(true);
            Object app = currentActivityThread.invoke(null);
            Method method = app.getClass().getMethod("getApplication");
            if (method == null) return;
            application = (Application) method.invoke(app);
        } catch (Throwable ex) {
            // Any reflection failure is only printed.
            ex.printStackTrace();
        }
    }
}
