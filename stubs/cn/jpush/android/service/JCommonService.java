/*
 * Stand-in for JPush's JCommonService (not served by any registry): the service the app declares
 * for the push SDK. With no push server there is no connection to keep, so it binds nothing.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
