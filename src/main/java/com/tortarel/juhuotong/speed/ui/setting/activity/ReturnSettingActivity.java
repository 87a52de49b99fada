/*
 * Shows a switch that turns return-quantity verification per SKU on or off. It reads the current
 * value from the server when the screen opens and writes each open or close slide back at once.
 * The load request starts before the slide listener is attached. If a save fails, the switch is
 * put back to its previous position.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import android.os.Bundle;

import com.tortarel.JustErp.lib.utils.com.SlideSwitch;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.midappfeaturesmodule.netservice.CompanyApi;
import com.tortarel.juhuotong.speed.R;

/**
 * 商品退货控制设置
 */
public class ReturnSettingActivity extends BaseActivity {
    private SlideSwitch mSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_setting);
        initTitleLayout("商品退货控制设置");
        mSwitch = findViewById(R.id.slide);

        getVerifyReturnSkuQty();
        mSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                setVerifyReturnSkuQty(true);
            }

            @Override
            public void close() {
                setVerifyReturnSkuQty(false);
            }
        });
    }

    public void getVerifyReturnSkuQty() {
        showProgress();
        CompanyApi.getVerifyReturnSkuQty(new OkHttpCallback<String>() {
            @Override
            public void onResponse(int code, String data, int tid) {
                // Any response other than "true", in any letter case, leaves the switch off.
                mSwitch.setState(data.equalsIgnoreCase("true"), false);
                dismissProgress();
            }

            @Override
            public void onError(int code, String message, int tid, OkHttpRequest request) {
                super.onError(code, message, tid, request);
                dismissProgress();
                JhtDialog.showError(ReturnSettingActivity.this, message);
            }
        });
    }

    /**
     * Called by the slide listener with the new position; on success only a toast is shown and the
     * screen stays open.
     */
    public void setVerifyReturnSkuQty(boolean isVerify) {
        showProgress();
        CompanyApi.setVerifyReturnSkuQty(isVerify, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int code, String data, int tid) {
                dismissProgress();
                showToast("设置成功");
            }

            @Override
            public void onError(int code, String message, int tid, OkHttpRequest request) {
                super.onError(code, message, tid, request);
                dismissProgress();
                // 设置失败时还原开关状态
                mSwitch.setState(!mSwitch.getState(), false);
                JhtDialog.showError(ReturnSettingActivity.this, message);
            }
        });
    }
}
