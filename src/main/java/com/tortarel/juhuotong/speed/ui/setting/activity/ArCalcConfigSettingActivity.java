/*
 * Lets the user pick how customer arrears are calculated and how they are shown, using two radio
 * groups. On creation it loads the current server values into the groups. After that, each click
 * on any of the four buttons immediately saves both groups' current selections. When the click
 * came from the display group, a successful save also starts a reload of every customer page, so
 * the hasChangeShowType flag links the click handler to the save callback.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi;
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi;
import com.tortarel.juhuotong.speed.R;

public class ArCalcConfigSettingActivity extends BaseActivity {


    /**
     * mCalGroup holds whether arrears are calculated at once, and mShowGroup holds how they are
     * shown.
     */
    private RadioGroup mCalGroup, mShowGroup;
    private RadioButton mCalRBtn, mUnCalRBtn, mShowArRBtn, mShowBalanceRBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arcalc_config_setting);
        initView();
        // Runs after initView, because the response handler checks buttons in groups that must
        // already be found.
        getArCalcConfig();
    }


    private void initView() {
        initTitleLayout("客户欠款计算节点");
        mCalGroup = findViewById(R.id.radio_cal);
        mShowGroup = findViewById(R.id.radio_show);
        mCalRBtn = findViewById(R.id.btn_cal);
        mUnCalRBtn = findViewById(R.id.btn_uncal);
        mShowArRBtn = findViewById(R.id.btn_show);
        mShowBalanceRBtn = findViewById(R.id.btn_show_balance);
        //setText

        StringUtil.setSignedTxtSpan(mCalRBtn, 13, Color.parseColor("#7C8598"), 0, "采购商推送订单，立即计算欠款金额。");
        StringUtil.setSignedTxtSpan(mUnCalRBtn, 13, Color.parseColor("#7C8598"), 0, "采购商推送订单，不计算欠款金额，结算后计算欠款。");

        ViewUtil.setRightBtnImg(mCalRBtn, 0, 0, 20, 14);
        ViewUtil.setRightBtnImg(mUnCalRBtn, 0, 0, 20, 14);
        ViewUtil.setRightBtnImg(mShowArRBtn, 0, 0, 20, 14);
        ViewUtil.setRightBtnImg(mShowBalanceRBtn, 0, 0, 20, 14);


        // All four buttons share one listener, and any click saves at once, even when the
        // selection has not changed.
        mCalRBtn.setOnClickListener(onClickListener);
        mUnCalRBtn.setOnClickListener(onClickListener);
        mShowArRBtn.setOnClickListener(onClickListener);
        mShowBalanceRBtn.setOnClickListener(onClickListener);
    }

    /**
     * 查询客户欠款计算节点配置
     */
    public void getArCalcConfig() {
        showProgress();
        SettingApi.getArCalcConfig(new OkHttpCallback<JSONObject>() {
            @Override
            public void onResponse(int code, JSONObject data, int type) {
                dismissProgress();
                // A missing key leaves that group as the layout set it.
                if (data.containsKey("purchasePushCalcAr")) {
                    mCalGroup.check(data.getBoolean("purchasePushCalcAr") ? R.id.btn_cal : R.id.btn_uncal);
                }
                if (data.containsKey("isCalculateBalance")) {
                    // The value is inverted here. false selects btn_show and true selects
                    // btn_show_balance, which matches the second argument of the save request.
                    mShowGroup.check(!data.getBoolean("isCalculateBalance") ? R.id.btn_show : R.id.btn_show_balance);
                }

            }

            @Override
            public void onError(int code, String message, int type, OkHttpRequest request) {
                super.onError(code, message, type, request);
                dismissProgress();
                JhtDialog.showError(ArCalcConfigSettingActivity.this, message);
            }
        });
    }

    /**
     * 设置客户欠款计算节点
     */
    public void setArCalcConfig() {
        showProgress();
        // Both flags are sent on every save. The first is true when btn_cal is checked, and the
        // second is true when btn_show_balance is checked.
        SettingApi.setArCalcConfig(mCalGroup.getCheckedRadioButtonId() == R.id.btn_cal, mShowGroup.getCheckedRadioButtonId() == R.id.btn_show_balance
                , new OkHttpCallback<String>() {
                    @Override
                    public void onResponse(int code, String data, int type) {
                        dismissProgress();
                        showToast("设置成功");
                        // The click handler sets this flag before it sends the request.
                        if (hasChangeShowType) {
                            updateCustomer();
                        }
                    }

                    @Override
                    public void onError(int code, String message, int type, OkHttpRequest request) {
                        super.onError(code, message, type, request);
                        dismissProgress();
                        JhtDialog.showError(ArCalcConfigSettingActivity.this, message);
                    }
                });
    }

    /**
     * True only when the latest click came from one of the two display buttons.
     */
    boolean hasChangeShowType;

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Resetting the flag on each click means a click in the calculation group never
            // triggers the customer reload.
            hasChangeShowType = false;
            if (view == mShowArRBtn || view == mShowBalanceRBtn)
                hasChangeShowType = true;
            setArCalcConfig();
        }
    };



    private void updateCustomer() {
        // Passes an empty string to updateCustomerTs and then requests all customer pages. Both
        // subscribe handlers are empty, so nothing here reads the result.
        UserInfoManager.updateCustomerTs("");
        CustomerApi.getAllPageCustomers().to(RxJavaCompose.getAutoDispose(this)).subscribe(
                customerModel -> {

                },
                throwable -> {

                });
    }
}
