/*
 * Touch listener that feeds every event to a gesture detector and calls the callback with the
 * touched view on a double tap.
 */
package com.tortarel.JustErp.lib.style.view.xbanner;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 触摸监听：双击 view 时通知 DoubleClickCallback
 */
public class OnMultiTouchListener implements View.OnTouchListener {

    /** 双击 */
    public interface DoubleClickCallback {
        void onDoubleClick(View view);
    }

    private final DoubleClickCallback callback;
    private GestureDetector detector;

    public OnMultiTouchListener(DoubleClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        if (detector == null) {
            // Built on the first touch because it needs the view's Context; one detector serves
            // each listener instance.
            detector = new GestureDetector(v.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (callback != null) callback.onDoubleClick(v);
                    return true;
                }
            });
        }
        return detector.onTouchEvent(event);
    }
}
