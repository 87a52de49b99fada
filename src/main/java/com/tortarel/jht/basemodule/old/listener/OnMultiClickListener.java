/*
 * Click listener that forwards a click to onMultiClick only if at least 500 ms have passed since
 * the last forwarded click.
 */
package com.tortarel.jht.basemodule.old.listener;

import android.view.View;

/**
 * 防止View被快速点击的拦截器
 */
public abstract class OnMultiClickListener implements View.OnClickListener{
    // 两次点击按钮的最小间隔，目前为500ms
    private static final int MIN_CLICK_DELAY_TIME = 500;
    /**
     * Starts at 0, so the first click always passes.
     */
    private long lastClickTime;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // Example: clicks at 1000, 1300 and 1500 ms forward only the first and last, because a
        // dropped click does not move lastClickTime.
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onMultiClick(v);
        }
    }
}
