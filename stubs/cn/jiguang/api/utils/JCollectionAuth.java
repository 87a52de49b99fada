/*
 * Stand-in for JCore's JCollectionAuth (JPush/JCore is not served by any registry): holds the
 * user's consent; JPushInterface.init does nothing until it is given.
 */
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {

    private static volatile boolean auth;

    public static void setAuth(Context context, boolean enable) {
        auth = enable;
    }

    public static boolean getAuth(Context context) {
        return auth;
    }
}
