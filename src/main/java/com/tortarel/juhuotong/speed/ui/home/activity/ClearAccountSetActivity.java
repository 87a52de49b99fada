/*
 * Shows and saves how accounts receivable are cleared: sale mode, or io mode, which adds an
 * auto-clear switch and a choice between sending documents directly and generating a ledger.
 * onCreate binds the views and wires the handlers, then getSettlementCalcArInfo loads the current
 * setting from SettingApi into them. The Save button sends the views' state back through
 * setSettlementCalcAr and, on success, finishes with the chosen mode.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.set.SettlementCalcArInfoModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.widget.SettingItemView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * 清账模式设置界面
 *
 */
public class ClearAccountSetActivity extends BaseActivity {
    //销售清账
    private SettingItemView mSaleClearAccountSiv;
    //进销存视角清账
    private SettingItemView mIoClearAccountSiv;

    //进销存视角清账下的二级选项
    private LinearLayout mArClearAccountOtherLl;

    //自动核销
    private SettingItemView mArClearAccountAutoClearSiv;
    //生成单据方式
    private RadioGroup mArClearAccountTypeRg;
    //直接发送
    private RadioButton mArClearAccountTypeSendRb;
    //生成台账
    private RadioButton mArClearAccountTypeLedgerRb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clear_account_set);

        init();

        getSettlementCalcArInfo();
    }

    private void init() {
        initTitleLayout("清账模式设置");

        mSaleClearAccountSiv = findViewById(R.id.sale_clear_account_siv);
        mIoClearAccountSiv = findViewById(R.id.io_clear_account_siv);
        mArClearAccountOtherLl = findViewById(R.id.ar_clear_account_other_ll);
        mArClearAccountAutoClearSiv = findViewById(R.id.ar_clear_account_auto_clear_siv);
        mArClearAccountTypeRg = findViewById(R.id.ar_clear_account_type_rg);
        mArClearAccountTypeSendRb = findViewById(R.id.ar_clear_account_type_send_rb);
        mArClearAccountTypeLedgerRb = findViewById(R.id.ar_clear_account_type_ledger_rb);

        setRightTextAndClick("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSettlementCalcAr();
            }
        });
        // The two mode items work as a pair: tapping one clears the other's selection, and only
        // the io item shows the secondary options.
        mSaleClearAccountSiv.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIoClearAccountSiv.setSelected(false);
                ViewEKt.setNewVisibility(mArClearAccountOtherLl, View.GONE);
            }
        });
        mIoClearAccountSiv.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSaleClearAccountSiv.setSelected(false);
                ViewEKt.setNewVisibility(mArClearAccountOtherLl, View.VISIBLE);
            }
        });
    }

    /**
     * 获取现有模式
     */
    private void getSettlementCalcArInfo() {
        showProgress();
        SettingApi.getSettlementCalcarInfo(new OkHttpCallback<SettlementCalcArInfoModel>() {
            @Override
            public void onResponse(int statusCode, SettlementCalcArInfoModel result, int requestId) {
                dismissProgress();
                //判断是否为进销存清账
                boolean isIo = result.getArType().equalsIgnoreCase("io");
                mIoClearAccountSiv.setSelected(isIo);
                mSaleClearAccountSiv.setSelected(!isIo);

                ViewEKt.setNewVisibility(mArClearAccountOtherLl, isIo ? View.VISIBLE : View.GONE);
                mArClearAccountAutoClearSiv.setCheck(result.getAutoClear());

                // A null ledger flag counts as false; the value is also cached in
                // UserConfigManager on load, and it checks exactly one of the two radio buttons.
                boolean isStandingBook = result.isStandingBookSettlement() != null && result.isStandingBookSettlement();
                UserConfigManager.setStandingBookSettlement(isStandingBook);
                mArClearAccountTypeSendRb.setChecked(!isStandingBook);
                mArClearAccountTypeLedgerRb.setChecked(isStandingBook);
            }

            @Override
            public void onError(int statusCode, String error, final int requestId, OkHttpRequest paramRequest) {
                // The base handler runs first, then the spinner is dismissed and the error is
                // shown in a dialog.
                super.onError(statusCode, error, requestId, paramRequest);
                dismissProgress();
                JhtDialog.showError(ClearAccountSetActivity.this, error);
            }
        });
    }


    private void setSettlementCalcAr() {
        showProgress();
        // The mode is "io" when the io item is selected and "sale" otherwise; the auto-clear and
        // ledger values are read from the views and sent in both modes, even when their block is
        // hidden.
        SettingApi.setSettlementCalcarInfo(
                mIoClearAccountSiv.isSelected() ? "io" : "sale"
                , mArClearAccountAutoClearSiv.getCheck()
                , mArClearAccountTypeLedgerRb.isChecked())
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this)).subscribe(result -> {
            // The local cache is updated only after the server accepts the change; the toast tells
            // the user it takes effect after logging in again.
            UserConfigManager.setStandingBookSettlement(mArClearAccountTypeLedgerRb.isChecked());
            dismissProgress();
            showToast("保存成功，重新登录后生效");
            Intent intent = new Intent();
            // The caller receives the saved mode as clearModel, "io" or "sale".
            intent.putExtra("clearModel", mIoClearAccountSiv.isSelected() ? "io" : "sale");

            setResult(RESULT_OK, intent);

            finish();
        }, throwable -> {
            dismissProgress();
            JhtDialog.showError(this, throwable.getMessage());
        });
    }
}
