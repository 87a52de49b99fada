/*
 * Repeats an action while a view is held down: 400ms after a press, onSelfGrowth is called on the
 * view every 100ms until it returns false or the finger lifts. Subclasses supply the action by
 * overriding onSelfGrowth. The handler's message loop and onTouch share longClickView, and
 * clearing it on release ends the loop at the next tick.
 */
package com.tortarel.JustErp.lib.style.view;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

public class LongTouchListener implements View.OnTouchListener {

    public View longClickView;


    /**
     * The no-argument Handler binds to the looper of the thread that creates the listener, so it
     * has to be created on a thread with a looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is one repeat tick. A null view stops the chain because no further message
            // is posted.
            if (msg.what == 1 && longClickView != null) {
                boolean b = onSelfGrowth(longClickView);
                if (b)
                    handler.sendEmptyMessageDelayed(1, 100);
            }
        }
    };

    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            longClickView = v;
            // Each press drops any pending start or repeat before posting a new start, so only one
            // repeat chain runs at a time.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(1);
                }
            }, 400);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            longClickView = null;
        }
        // Returning false lets the view's own click and touch handling still receive the event.
        return false;
    }

    /**
     * The default always returns true, so repetition continues until release; overrides return
     * false to stop early.
     */
    public boolean onSelfGrowth(View v) {
        return true;
    }
}
