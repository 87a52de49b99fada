/*
 * Shows the purchaser level price screen; it only sets its layout and title, with no listeners or
 * data loading.
 */
package com.tortarel.juhuotong.speed.ui.goods.activity;

import android.os.Bundle;

import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.juhuotong.speed.R;

public class GoodsDrpPirceSetActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_drp_pirce_set);

        initTitleLayout("采购商等级价格");
    }


}
