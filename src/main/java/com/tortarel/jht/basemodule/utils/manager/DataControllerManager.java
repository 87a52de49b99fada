package com.tortarel.jht.basemodule.utils.manager;

/**
 * Hands one object from a screen to the next one it starts (too big or not parcelable for the
 * Intent): the caller sets it before starting, the new screen reads it and clears it.
 */
public class DataControllerManager {

    private static volatile DataControllerManager sInstance;

    private Object mPassData;

    private DataControllerManager() {
    }

    public static DataControllerManager getInstance() {
        if (sInstance == null) {
            synchronized (DataControllerManager.class) {
                if (sInstance == null) {
                    sInstance = new DataControllerManager();
                }
            }
        }
        return sInstance;
    }

    public Object getPassData() {
        return mPassData;
    }

    public void setPassData(Object passData) {
        this.mPassData = passData;
    }

    public void clear() {
        mPassData = null;
    }
}
