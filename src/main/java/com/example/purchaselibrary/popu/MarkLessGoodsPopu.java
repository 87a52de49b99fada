/*
 * Popup offering two ways to mark goods: the normal option reports an empty date string straight
 * to the listener, while the self-date button stacks a SelfDatePopu on top and lets it report the
 * picked date through the same listener. The close button only dismisses.
 */
package com.example.purchaselibrary.popu;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.example.purchaselibrary.R;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;

public class MarkLessGoodsPopu extends BasePopu {
    private View mSelfDateBtn;

    public MarkLessGoodsPopu(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_mark_less_goods;
    }

    @Override
    protected void initView() {
        mSelfDateBtn = findViewById(R.id.btn_selt_date);
        mSelfDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the button is clicked, so one set after this popup was
                // built still reaches the date picker; this popup's content view is passed as the
                // view for the picker to dim.
                SelfDatePopu selfDatePopu = new SelfDatePopu(activity);
                selfDatePopu.setDimView((ViewGroup) (getmEasyPopup().getContentView()));
                selfDatePopu.setOnReceiveDateListener(onReceiveDateListener);
                selfDatePopu.show(Gravity.BOTTOM);
            }
        });

        /**
         * 普通（无货日期）
         */
        findViewById(R.id.tv_normal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports without dismissing, so the caller decides whether to close this popup.
                if (onReceiveDateListener != null)
                    onReceiveDateListener.onReceiveDate("");
            }
        });

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    OnReceiveDateListener onReceiveDateListener;

    public interface OnReceiveDateListener {
        void onReceiveDate(String date);
    }

    public void setOnReceiveDateListener(OnReceiveDateListener onReceiveDateListener) {
        this.onReceiveDateListener = onReceiveDateListener;
    }

}
