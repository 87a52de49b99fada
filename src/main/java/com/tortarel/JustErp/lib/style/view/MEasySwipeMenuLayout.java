/*
 * Swipe-menu layout that calls a listener with an attached object whenever a touch starts while
 * the layout has no horizontal scroll. The call comes before the library sees the event. setObject
 * supplies that object, which is passed on as-is, null included.
 */
package com.tortarel.JustErp.lib.style.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;

/**
 * 菜单未展开时按下，先回调 OnBeforeSwipeTouchListener
 */
public class MEasySwipeMenuLayout extends EasySwipeMenuLayout {
    OnBeforeSwipeTouchListener onBeforeSwipeTouchListener;
    Object object;

    public MEasySwipeMenuLayout(Context context) {
        super(context);
    }

    public MEasySwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MEasySwipeMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before super.dispatchTouchEvent, so it fires for taps as well as swipes, but not
        // while getScrollX is non-zero.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && getScrollX() == 0) { //点击
            if (onBeforeSwipeTouchListener != null)
                onBeforeSwipeTouchListener.onBeforeSwipeTouch(object);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only the first listener is kept; later calls, null included, are ignored, so it can be
     * neither replaced nor cleared.
     */
    public void setOnBeforeSwipeTouchListener(OnBeforeSwipeTouchListener onBeforeSwipeTouchListener) {
        if (this.onBeforeSwipeTouchListener == null)
            this.onBeforeSwipeTouchListener = onBeforeSwipeTouchListener;
    }

    public interface OnBeforeSwipeTouchListener {
        void onBeforeSwipeTouch(Object object);
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
