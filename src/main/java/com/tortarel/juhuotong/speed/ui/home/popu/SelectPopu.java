/*
 * Builds a popup 120dp wide from the popu_select layout, with the background dimmed black at 0.4.
 * Callers fetch the configured EasyPopup through the getter to attach listeners and show it.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.app.Activity;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.style.easypopu.EasyPopup;
import com.tortarel.juhuotong.speed.R;

public class SelectPopu {

    protected EasyPopup mEasyPopup;
    Activity activity;

    public SelectPopu(Activity activity) {
        this.activity = activity;
        init();
    }

    /**
     * This runs from the constructor, which uses the activity both for the dp conversion and for
     * inflating the content.
     */
    private void init() {
        mEasyPopup = EasyPopup.create()
                .setDimColor(Color.BLACK)
                .setDimValue(0.4f)
                .setBackgroundDimEnable(true)
                .setWidth(ViewUtil.dp2px(activity, 120));
        mEasyPopup.setDimView(new LinearLayout(activity));
        mEasyPopup.setContentView(activity, R.layout.popu_select).apply();
    }

    public EasyPopup getmEasyPopup() {
        return mEasyPopup;
    }
}
