/*
 * Shows a full-screen success popup anchored to the activity's window, with a countdown label.
 * When the countdown reaches zero, it calls the supplied listener with itself so the caller can
 * dismiss it and move on.
 */
package com.tortarel.juhuotong.speed.ui.loginNew;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.juhuotong.speed.R;

public class RegisterSuccessPopu extends EasyPopup {

    private TextView mSuccessText;
    private OnCommitListener onCommitListener;
    public RegisterSuccessPopu(Context context, OnCommitListener onCommitListener) {
        super(context);
        this.onCommitListener = onCommitListener;
        init(context);
    }

    private void init(Context context) {
        setContentView(R.layout.popu_register_success);
        setAnchorView(((Activity) context).getWindow().getDecorView());
        // -1 is the platform's MATCH_PARENT value, so the popup fills the window's width and
        // height.
        setWidth(-1);
        setHeight(-1);
        // The countdown begins here at construction, not when show() is called.
        handler.sendEmptyMessage(0);
    }

    public void show() {
        showAtAnchorView();
    }

    /**
     * The value is decremented before display, so starting at 4 the label reads 3s, 2s, 1s and 0s.
     * The listener fires on the 0 tick, about three seconds after construction.
     */
    int time = 4;

    // Counts down once per second, then notifies the listener
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            time--;
            // The label view is looked up once, on the first tick, and reused afterwards.
            if(mSuccessText == null){
                mSuccessText = (TextView) findViewById(R.id.tv_success);
            }
            mSuccessText.setText("注册成功("+ time + "s)");
            if(time > 0){
                handler.sendEmptyMessageDelayed(0, 1000);
            }else {
                onCommitListener.onCommit(RegisterSuccessPopu.this, "");
            }
        }
    };
}
