/*
 * Lets the user choose which customer a new sale order starts with, using three radio buttons. On
 * create it fetches the current choice and checks the matching button. Clicking a button sends
 * that button's view tag to the server, and on success the same value is stored in the user config
 * through updateCusType.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi;
import com.tortarel.juhuotong.speed.R;

/**
 * @ClassName 销售单默认客户设置
 */
public class DefaultBillingDrpSet2Activity extends BaseActivity implements View.OnClickListener {
    private RadioButton mNullBtn;//不选任何客户
    private RadioButton mDrpBtn;
    private RadioButton mBeforeBtn;//保留上次选择客户

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_billing_drp_set2);
        initView();
        GetJhtChooseCusType();
    }

    private void initView() {
        initTitleLayout("销售单默认客户设置");
        mNullBtn = (RadioButton) findViewById(R.id.btn_null);
        mDrpBtn = (RadioButton) findViewById(R.id.btn_drp);
        mBeforeBtn = (RadioButton) findViewById(R.id.btn_before);
        ViewUtil.setRightBtnImg(mNullBtn, 0,0, 20, 14);
        ViewUtil.setRightBtnImg(mDrpBtn, 0, 0, 20, 14);
        ViewUtil.setRightBtnImg(mBeforeBtn, 0,0, 20, 14);
        mNullBtn.setOnClickListener(this);
        mDrpBtn.setOnClickListener(this);
        mBeforeBtn.setOnClickListener(this);
    }

    /**
     * 设置默认客户
     */
    @Override
    public void onClick(View view) {
        // The value sent and cached is the clicked button's tag, not its id.
        String tag = (String) view.getTag();
        setAutoChooseAnoner(tag);
    }

    private void setAutoChooseAnoner(String tag) {
        showProgress();
        UserApi.setJhtChooseCusType(tag, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int statusCode, String response, int reqeustCode) {
                showToast("设置成功");
                dismissProgress();
                // The local cached type changes only after the server accepts the new value.
                UserConfigManager.updateCusType(tag);
            }
            @Override
            public void onError(int code, String errorMessage, int errorCode, OkHttpRequest request) {
                super.onError(code, errorMessage, errorCode, request);
                JhtDialog.showError(DefaultBillingDrpSet2Activity.this, errorMessage);
                dismissProgress();
            }
        });
    }

    /**
     * 获取默认客户
     */
    private void GetJhtChooseCusType() {
        showProgress();
        UserApi.getJhtChooseCusType(new OkHttpCallback<String>() {
            @Override
            public void onResponse(int statusCode, String response, int reqeustCode) {
                dismissProgress();
                // A reply of "null" or "" checks the no-customer button, "anoner" checks the
                // middle button and "keepbefore" checks the keep-last button. Any other text
                // unchecks all three.
                if (response != null) {
                    mNullBtn.setChecked((response.equals("null") || response.equals("")) ? true : false);
                    mDrpBtn.setChecked(response.equals("anoner") ? true : false);
                    mBeforeBtn.setChecked(response.equals("keepbefore") ? true : false);
                }else{
                    // A null reply checks the no-customer button.
                    mNullBtn.setChecked(true);
                    showToast("null");
                }
                // The reply is cached in both branches, including when it is null.
                UserConfigManager.updateCusType(response);
            }
            @Override
            public void onError(int code, String errorMessage, int errorCode, OkHttpRequest request) {
                super.onError(code, errorMessage, errorCode, request);
                JhtDialog.showError(DefaultBillingDrpSet2Activity.this, errorMessage);
                dismissProgress();
            }
        });
    }
}
