/*
 * Pull-to-refresh header that keeps ClassicsHeader's behaviour but shows product-sync wording.
 * onStateChanged lets the parent update first and then overwrites the title, while onFinish
 * replaces the parent's finish handling entirely.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.util.Date;

public class MClassicsHeader extends ClassicsHeader {

    public MClassicsHeader(Context context) {
        super(context);
    }

    public MClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        super.onStateChanged(refreshLayout, oldState, newState);
        // States not listed keep whatever title the parent just set.
        switch (newState) {
            case PullDownToRefresh://"下拉开始刷新"
                mTitleText.setText("下拉同步商品");
                break;
            case ReleaseToRefresh://"释放立即刷新"
                mTitleText.setText("释放立即同步");
                break;
            case Refreshing:
            case RefreshReleased://"正在刷新"
                mTitleText.setText("正在同步商品");
                break;
        }
    }

    /**
     * The superclass is not called, so this method alone does the finish work. It sets the success
     * or failure title and refreshes the last-update time only on success when mLastTime is
     * non-null. It then stops or resets the progress view, hides it and returns the inherited
     * mFinishDuration.
     */
    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        if (success) {
            mTitleText.setText("同步完成");
            if (mLastTime != null) {
                setLastUpdateTime(new Date());
            }
        } else {
            mTitleText.setText("同步失败");
        }
        View progress = mProgressView;
        Drawable drawable = mProgressView.getDrawable();
        // An animatable drawable is stopped; otherwise the view's rotation is reset at once with a
        // zero-duration animation.
        if (drawable instanceof Animatable) {
            Animatable animatable = (Animatable) drawable;
            if (animatable.isRunning()) {
                animatable.stop();
            }
        } else {
            progress.animate().rotation(0).setDuration(0);
        }
        progress.setVisibility(GONE);
        return mFinishDuration;
    }
}
