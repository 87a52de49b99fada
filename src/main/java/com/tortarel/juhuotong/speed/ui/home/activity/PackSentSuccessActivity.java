/*
 * Confirmation screen shown after packing and shipping: it fills buyer, order id, pack count and
 * shipped quantity from string extras in the intent, and its single button closes the screen.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseActivity;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.juhuotong.speed.R;

public class PackSentSuccessActivity  extends BaseActivity {

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_pack_sent_success;
    }


    @Override
    protected BasePresenter createPresenter() {
        // This screen uses no presenter, so none is created.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleLayout("发货");
    }

    @Override
    protected void initListener() {
        findViewById(R.id.btn_sent)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        setText(R.id.tv_buyer,intent.getStringExtra("drpName"));
        setText(R.id.tv_orderid,intent.getStringExtra("poId"));
        // getStringExtra returns null when "packQty" is absent, and string concatenation then
        // shows "null箱".
        setText(R.id.tv_pack_qty,  intent.getStringExtra("packQty") +"箱");
        setText(R.id.tv_sent_qty,intent.getStringExtra("sentQty"));
    }
}
