/*
 * Shows the confirmation screen that OrderPayActivity opens after a successful submission, titled
 * with the "supplierName" extra.
 */
package com.example.purchaselibrary.ui.suggest;

import android.os.Bundle;

import com.example.purchaselibrary.R;
import com.tortarel.jht.basemodule.old.base.BaseActivity;

// 支付成功页面
public class PaySuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_pay_success);

        initTitleLayout(getIntent().getStringExtra("supplierName"));
    }
}
