/*
 * Filter popup with two clearable text fields whose values are sent to the caller as a map. Reset
 * empties both fields and then commits, so the caller immediately receives empty strings for both
 * keys. Commit puts the texts under "oId" and "pack", and dismisses the popup only when a listener
 * is set.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.app.Activity;
import android.view.View;

import com.example.purchaselibrary.model.OnCommitListener;
import com.tortarel.JustErp.lib.style.ClearEditText;
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;
import com.tortarel.juhuotong.speed.R;

import java.util.HashMap;
import java.util.Map;

public class PackFilterPopu extends BasePopu {
    private ClearEditText mOIdEdit;
    private ClearEditText mPackEdit;

    private View mResetBtn;
    private View mCommitBtn;

    OnCommitListener onCommitListener;

    public PackFilterPopu(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popu_pack_filter;
    }

    @Override
    protected void initView() {
        mOIdEdit = findViewById(R.id.ed_o_id);
        mPackEdit = findViewById(R.id.ed_pack);

        mResetBtn = findViewById(R.id.btn_reset);
        mCommitBtn = findViewById(R.id.btn_commit);

        mResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doReset();
                doCommit();
            }
        });

        mCommitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommit();
            }
        });

    }

    //重置
    private void doReset(){
        mOIdEdit.setText("");
        mPackEdit.setText("");
    }

    //确定
    private void doCommit(){
        // Values are passed as typed, without trimming, so an untouched field yields "" rather
        // than null.
        String oId = mOIdEdit.getText().toString();
        String pack = mPackEdit.getText().toString();

        Map<String,String> map = new HashMap<>();
        map.put("oId",oId);
        map.put("pack",pack);

        // Without a listener the map is built but discarded, and the popup stays open.
        if (onCommitListener != null){
            onCommitListener.onCommit(map);

            dismiss();
        }
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }
}
