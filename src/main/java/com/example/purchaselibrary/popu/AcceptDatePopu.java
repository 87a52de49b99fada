/*
 * Popup that shows the popu_accept_date layout; initView is empty, so it binds no views and sets
 * no listeners.
 */
package com.example.purchaselibrary.popu;

import android.app.Activity;

import com.example.purchaselibrary.R;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;

public class AcceptDatePopu extends BasePopu {


    public AcceptDatePopu(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_accept_date;
    }

    @Override
    protected void initView() {

    }
}
