/*
 * Edits one of two checkout-rule fields on a single screen: the price-change password or the
 * maximum round-off amount, chosen by whether the title extra equals "改价密码". The rule comes from
 * the `checkOutRule` intent extra, or is fetched from the server when that extra is absent.
 * `bindData` runs only once a rule exists and also installs the Save action, so saving always has
 * a rule to modify. Saving writes the edited field into the rule and posts the whole rule back.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.CheckoutRuleModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi;
import com.tortarel.juhuotong.speed.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * 改价密码设置 & 最大抹零
 */

public class ChangePricePwdSetActivity extends BaseActivity {
    private EditText mChangePricePwdEdit;
    private EditText mMaxFreeAmountEdit;
    private ImageView mPwdEyeImg;
    private boolean isPricePwdPage;
    /**
     * The rule being edited; Save changes only one of its fields and sends the full object, so the
     * other settings are posted back unchanged.
     */
    private CheckoutRuleModel mCheckoutRule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_price_pwd_set);
        initView();
    }

    private void initView() {
        String title = getIntent().getStringExtra("title");
        initTitleLayout(title);
        isPricePwdPage = "改价密码".equals(title);
        mCheckoutRule = (CheckoutRuleModel) getIntent().getSerializableExtra("checkOutRule");
        mChangePricePwdEdit = findViewById(R.id.ed_pwd);
        mPwdEyeImg = findViewById(R.id.iv_eye);
        mMaxFreeAmountEdit = findViewById(R.id.ed_max_free_amount);
        mMaxFreeAmountEdit.addTextChangedListener(new FloatTextWatcher(8,2));
        if (mCheckoutRule == null) {
            getData();
        } else {
            bindData();
        }


    }

    private void bindData() {
        mChangePricePwdEdit.setText(mCheckoutRule.getModifyPricePassword());
        mPwdEyeImg.setOnClickListener(view -> {
            mPwdEyeImg.setSelected(!mPwdEyeImg.isSelected());
            // When the eye icon is selected, the digits are shown as plain numbers; otherwise the
            // number-password variation masks them.
            mChangePricePwdEdit.setInputType(mPwdEyeImg.isSelected() ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            // Puts the cursor back at the end of the text after the input type is switched.
            mChangePricePwdEdit.setSelection(mChangePricePwdEdit.getText().toString().length());
            showIme(mChangePricePwdEdit);
        });
        setRightTextAndClick("保存", view -> saveCheckRule());
        if (isPricePwdPage) {
            mMaxFreeAmountEdit.setVisibility(View.GONE);
            setText(R.id.tv_tip, "密码只允许输入 4-8 位的数字,不设置密码则不限制改价，设置密码后改价要先输入密码");
        } else {
            mMaxFreeAmountEdit.setText(mCheckoutRule.getMaxFreeAmount());
            // Hides the password field's parent container instead of the field itself, so its
            // surrounding layout disappears as well.
            View parent = (View) mChangePricePwdEdit.getParent();
            parent.setVisibility(View.GONE);
            setText(R.id.tv_tip, "不设置金额则不限制抹零，设置金额后抹零金额不允许超过设置的金额");
        }
    }

    /**
     * 保存设置
     */
    private void saveCheckRule() {
        if (isPricePwdPage) {
            String modifyPricePassword = mChangePricePwdEdit.getText().toString();
            // An empty password is allowed and, per the on-screen tip, removes the restriction;
            // lengths 1 to 3 are rejected, for example "123".
            if (modifyPricePassword.length() > 0 && modifyPricePassword.length() < 4) {
                showToast("密码长度至少4位或者空");
                return;
            }
            mCheckoutRule.setModifyPricePassword(modifyPricePassword);
        } else {
            mCheckoutRule.setMaxFreeAmount(mMaxFreeAmountEdit.getText().toString());
        }
        showProgress();
        SettingApi.saveCheckOutRule(mCheckoutRule)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(o -> {
                    dismissProgress();
                    showToast("保存成功");
                    setResult(Activity.RESULT_OK);
                    finish();
                }, e -> {
                    dismissProgress();
                    JhtDialog.showError(ChangePricePwdSetActivity.this, e.getMessage());
                });
    }

    /**
     * 获取开单设置
     */
    private void getData() {
        showProgress();
        SettingApi.getCheckOutRule()
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(mCheckoutRule -> {
                    dismissProgress();
                    // Stores the rule's special-price reminder flag in the user config while
                    // fetching, even though this screen does not edit that flag.
                    UserConfigManager.updateRememberSpecialPriceTip(mCheckoutRule.getRememberSpecialPriceTip());
                    this.mCheckoutRule = mCheckoutRule;
                    bindData();
                }, throwable -> {
                    dismissProgress();
                    JhtDialog.showError(ChangePricePwdSetActivity.this, throwable.getMessage());
                });
    }
}
