/*
 * Holds a callback interface through which loaded data is handed over as a plain Object.
 */
package com.tortarel.juhuotong.speed.manager;

public class RequestManager {

    public interface OnLoadSuccessListener {
        void onLoadSuccess(Object data);
    }
}
