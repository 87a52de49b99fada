package com.example.purchaselibrary.popu;

import android.app.Activity;

import com.example.purchaselibrary.R;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;

/**
 * Drop-down under the detail screen's menu button; like AcceptDatePopu it only shows its layout.
 */
public class DetialMorePopu extends BasePopu {

    public DetialMorePopu(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_detial_more;
    }

    @Override
    protected void initView() {

    }
}
