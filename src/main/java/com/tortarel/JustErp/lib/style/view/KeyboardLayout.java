/*
 * FrameLayout that keeps a flag saying whether the soft keyboard looks open. A global-layout
 * listener, registered only while the view is attached, compares the window's visible bottom with
 * the root view's height after each layout pass.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 能知道系统软键盘是否弹出的布局：窗口可见区域比根布局矮了三分之一以上即认为键盘弹出
 */
public class KeyboardLayout extends FrameLayout {

    /**
     * Updated only by the listener, so it reads false until the first layout pass after attaching.
     */
    private boolean isKeyboardActive;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            getWindowVisibleDisplayFrame(r);
            int rootHeight = getRootView().getHeight();
            // Example: root 2000px and visible bottom 1200px, so 800 > 666 and the keyboard counts
            // as open. The height guard keeps the flag false before the root is laid out.
            isKeyboardActive = rootHeight > 0 && rootHeight - r.bottom > rootHeight / 3;
        }
    };

    public KeyboardLayout(Context context) {
        this(context, null);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isKeyboardActive() {
        return isKeyboardActive;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before the super call, while this view tree observer is still the one the
        // listener was added to.
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }
}
