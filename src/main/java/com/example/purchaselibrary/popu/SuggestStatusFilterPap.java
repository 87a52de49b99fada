/*
 * Filter popup whose RadioGroup reports check changes to a listener supplied by the caller;
 * hidePrint can hide the printed and unprinted buttons.
 */
package com.example.purchaselibrary.popu;

import android.app.Activity;
import android.view.View;
import android.widget.RadioGroup;

import com.example.purchaselibrary.R;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;

public class SuggestStatusFilterPap extends BasePopu {
    private View mUnPrintedBtn;
    private View mPrintedBtn;
    private RadioGroup mGroup;

    public SuggestStatusFilterPap(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_suggest_statu_filter;
    }

    @Override
    protected void initView() {
        mPrintedBtn = findViewById(R.id.btn_printed);
        mUnPrintedBtn = findViewById(R.id.btn_un_printed);
        mGroup = (RadioGroup) findViewById(R.id.group);
    }

    /**
     * Must be called after initView has found the group; a new listener replaces the previous one.
     */
    public void setOnCheckChangeListener(RadioGroup.OnCheckedChangeListener onCheckedChangeListener) {
        mGroup.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * Hides both print-state buttons together, and nothing here shows them again.
     */
    public void hidePrint(){
        mPrintedBtn.setVisibility(View.GONE);
        mUnPrintedBtn.setVisibility(View.GONE);
    }

}
