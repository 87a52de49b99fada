package com.tortarel.juhuotong.speed.dialog;

import android.app.Activity;

import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;
import com.tortarel.juhuotong.speed.R;

/**
 * Second and last step of the billing page guide, shown below the view that BillingPageGuideDialog
 * was given; its button ends the guide.
 */
public class BillingPageGuideNextDialog extends BasePopu {

    public BillingPageGuideNextDialog(Activity context) {
        super(context);
    }

    @Override
    protected void initView() {
        findViewById(R.id.btn_next).setOnClickListener(view -> dismiss());
    }

    @Override
    public boolean getIsFocusAndOutsideEnable() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_billingpage_guide_next;
    }
}
