/*
 * Supplies one shared JustSP, built lazily from the app context, that adds login, test-mode and
 * message-time helpers on top of the MMKV store. Login state depends on a single key: a non-empty
 * "login" value means logged in, and loginOut deletes it. Instances made through the public
 * constructors still read the same default store as the singleton.
 */
package com.tortarel.JustErp.lib.logic.storage.sharedpreference;

import android.content.Context;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.smallmodule.BaseApplication;

public class JustSP extends AbstractSP {

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    public volatile static JustSP mJustSP;

    /**
     * Returns early once created; otherwise only one thread builds the instance inside the lock,
     * and the second null check stops a thread that waited on the lock from building another.
     */
    public static JustSP getInstance() {

        if (mJustSP != null) {
            return mJustSP;
        }
        if (mJustSP == null) {
            synchronized (JustSP.class) {
                if (mJustSP == null) {
                    mJustSP = new JustSP(BaseApplication.getAppContext());
                }
            }
        }
        return mJustSP;
    }

    public JustSP(Context context) {
        super(context);
    }

    public JustSP() {
        super(BaseApplication.getAppContext());
    }

    /**
     * A stored empty string counts as logged out, the same as a missing key.
     */
    public boolean isLogin() {
        return !StringUtil.isEmpty(getJustSetting("login"));
    }

    /**
     * Returns false when the isTest flag has never been written.
     */
    public boolean getIsTest() {
        return kv.decodeBool("isTest", false);
    }

    public void loginOut() {
        kv.removeValueForKey("login");
    }

    public String getMsgLastTime() {
        // When no time has been saved, a fixed timestamp string is returned so callers always get
        // a parseable value.
        return kv.decodeString("msglasttime", "2019-01-01 00:00:00.999");
    }

    public void setMsgLastTime(String lastTime) {
        kv.encode("msglasttime", lastTime);
    }
}
