/*
 * Edits the account's checkout rules on one screen: checkboxes, a switch, a three-way
 * checkout-type radio group, a price-change password and a maximum free amount. onCreate wires the
 * views first and then loads the current rule through SettingApi, and bindData copies it onto the
 * views. Tapping the title-bar text runs saveCheckRule, which first copies every view back into
 * the same CheckoutRuleModel through setBindData and then posts it. Three of the saved flags are
 * also written to UserConfigManager, but only after the save succeeds. Both requests return on the
 * main thread and are auto-disposed with the activity.
 */
package com.tortarel.juhuotong.speed.ui.home.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.old.dialog.JhtDialog;
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.CheckoutRuleModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi;
import com.tortarel.juhuotong.speed.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * @desc: 开单结算设置
 */

public class BillSettingActivity extends BaseActivity {

    private CheckBox mLastPaymentBox;
    private CheckBox mEnableExpressBox;
    private CheckBox mBillDateBox;
    private CheckBox mPayDateBox;
    private CheckBox mCombinGoodsBox;
    private CheckBox mUploadPayBox;
    private CheckBox mChangeSkuBox;
    private SwitchMaterial mShowOriginalSkuSwitch;

    private RadioGroup mSendTypeGroup;

    private RadioButton mConfirmedRadio;
    private RadioButton mWaitConfirmRadio;
    private RadioButton mOnlyBillRadio;

    private EditText mChangePricePwdEdit;
    private EditText mMaxFreeAmountEdit;
    private ImageView mPwdEyeImg;

    /**
     * The rule that was loaded and is later saved. Reusing this object keeps any fields the screen
     * does not edit when it is sent back. It is null until getData succeeds.
     */
    private CheckoutRuleModel mCheckoutRule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_set);
        initView();
        // initView must run first, because bindData writes to the views it looks up.
        getData();
    }

    private void initView() {
        initTitleLayout("开单结算设置");
        TextView saveText = findViewById(R.id.right_title_text_view);
        saveText.setText("保存");
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCheckRule();
            }
        });
        mLastPaymentBox = findViewById(R.id.check_last_payment);
        ViewUtil.setLeftBtnImg(mLastPaymentBox, 16);
        mEnableExpressBox = findViewById(R.id.check_express_enable);
        ViewUtil.setLeftBtnImg(mEnableExpressBox, 16);
        mBillDateBox = findViewById(R.id.check_bill_date);
        ViewUtil.setLeftBtnImg(mBillDateBox, 16);
        mPayDateBox = findViewById(R.id.check_pay_date);
        ViewUtil.setLeftBtnImg(mPayDateBox, 16);
        mCombinGoodsBox = findViewById(R.id.check_combin_goods);
        ViewUtil.setLeftBtnImg(mCombinGoodsBox, 16);
        mUploadPayBox = findViewById(R.id.check_upload_pay);
        ViewUtil.setLeftBtnImg(mUploadPayBox, 16);

        mChangeSkuBox = findViewById(R.id.check_change_sku);
        ViewUtil.setLeftBtnImg(mChangeSkuBox, 16);

        mShowOriginalSkuSwitch = findViewById(R.id.switch_show_original_sku);

        mSendTypeGroup = findViewById(R.id.group_send_type);
        mConfirmedRadio = findViewById(R.id.radio_confirmed);
        ViewUtil.setLeftBtnImg(mConfirmedRadio, 16);
        mWaitConfirmRadio = findViewById(R.id.radio_wait_confirm);
        ViewUtil.setLeftBtnImg(mWaitConfirmRadio, 16);
        mOnlyBillRadio = findViewById(R.id.radio_only_bill);
        ViewUtil.setLeftBtnImg(mOnlyBillRadio, 16);

        mChangePricePwdEdit = findViewById(R.id.ed_price_pwd);
        mMaxFreeAmountEdit = findViewById(R.id.ed_max_free_amount);

        // The free version hides the checkout-type group and the change-SKU row, but their values
        // are still read and saved.
        if (UserConfigManager.getVersionIsFree()) {
            mSendTypeGroup.setVisibility(View.GONE);
            ((View) mChangeSkuBox.getParent()).setVisibility(View.GONE);
        }
        mPwdEyeImg = findViewById(R.id.iv_eye);
        mPwdEyeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The eye icon's selected state decides whether the password is shown as plain
                // text or masked. The variation is combined with TYPE_CLASS_TEXT because a
                // variation alone does not form a valid input type.
                mPwdEyeImg.setSelected(!mPwdEyeImg.isSelected());
                mChangePricePwdEdit.setInputType(
                        (mPwdEyeImg.isSelected() ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD) | InputType.TYPE_CLASS_TEXT);

                //将光标调到最后
                mChangePricePwdEdit.setSelection(mChangePricePwdEdit.getText().toString().length());
            }
        });

        // Restricts what can be typed into the amount field, using the limits 8 and 2 given to
        // FloatTextWatcher.
        mMaxFreeAmountEdit.addTextChangedListener(new FloatTextWatcher(8, 2));
    }

    private void getData() {
        showProgress();
        SettingApi.getCheckOutRule()
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(new Consumer<CheckoutRuleModel>() {
                    @Override
                    public void accept(CheckoutRuleModel checkoutRuleModel) throws Throwable {
                        // The model is stored before binding so that a later save edits this
                        // server copy instead of a fresh object.
                        mCheckoutRule = checkoutRuleModel;
                        bindData(mCheckoutRule);
                        dismissProgress();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        dismissProgress();
                        JhtDialog.showError(BillSettingActivity.this, throwable.getMessage());
                    }
                });
    }

    private void bindData(CheckoutRuleModel model) {
        // A null type, or a string that matches none of the three cases, leaves the group as it
        // was. If nothing is checked, a save then sends "none".
        if (model.getDefaultCheckoutType() != null) {
            switch (model.getDefaultCheckoutType()) {
                case "直接发货":
                    mSendTypeGroup.check(R.id.radio_confirmed);
                    break;
                case "直接配货":
                    mSendTypeGroup.check(R.id.radio_wait_confirm);
                    break;
                case "等待配货":
                    mSendTypeGroup.check(R.id.radio_only_bill);
                    break;
            }
        }
        mChangeSkuBox.setChecked(model.getEnablePickChangesku());
        mShowOriginalSkuSwitch.setChecked(model.getShowInoutOriginalSku());

        // A null or empty password becomes "", so setText and the cursor position that follows
        // always get a string. The cursor is placed at its end.
        String modifyPricePassword = TextUtils.isEmpty(model.getModifyPricePassword()) ? "" : model.getModifyPricePassword();
        mChangePricePwdEdit.setText(modifyPricePassword);
        mChangePricePwdEdit.setSelection(modifyPricePassword.length());

        mMaxFreeAmountEdit.setText(model.getMaxFreeAmount());
        mLastPaymentBox.setChecked(model.getQuickPay());
        mEnableExpressBox.setChecked(model.getExpressEnable());
        mBillDateBox.setChecked(model.getEnableOrderDate());
        mPayDateBox.setChecked(model.isCustomPaydate());
        mCombinGoodsBox.setChecked(model.isAutoSplitCombinesku());
        mUploadPayBox.setChecked(model.getEnableUpCollectionFiles());
    }

    /**
     * Copies every view back into mCheckoutRule. If the load failed or has not returned yet, a new
     * model is created, and fields this screen does not edit keep that model's default values.
     */
    public void setBindData() {
        if(mCheckoutRule == null){
            mCheckoutRule = new CheckoutRuleModel();
        }
        mCheckoutRule.setEnablePickChangesku(mChangeSkuBox.isChecked());
        mCheckoutRule.setShowInoutOriginalSku(mShowOriginalSkuSwitch.isChecked());
        mCheckoutRule.setModifyPricePassword(mChangePricePwdEdit.getText().toString());
        mCheckoutRule.setMaxFreeAmount(mMaxFreeAmountEdit.getText().toString());
        mCheckoutRule.setQuickPay(mLastPaymentBox.isChecked());
        mCheckoutRule.setExpressEnable(mEnableExpressBox.isChecked());
        mCheckoutRule.setEnableOrderDate(mBillDateBox.isChecked());
        mCheckoutRule.setCustomPaydate(mPayDateBox.isChecked());
        mCheckoutRule.setAutoSplitCombinesku(mCombinGoodsBox.isChecked());
        mCheckoutRule.setEnableUpCollectionFiles(mUploadPayBox.isChecked());
        // Maps each radio id back to the same string that bindData read for it, so loading and
        // then saving keeps the value. When no button is checked, "none" is stored.
        int checkedId = mSendTypeGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.radio_confirmed) {
            mCheckoutRule.setDefaultCheckoutType("直接发货");
        } else if (checkedId == R.id.radio_only_bill) {
            mCheckoutRule.setDefaultCheckoutType("等待配货");
        } else if (checkedId == R.id.radio_wait_confirm) {
            mCheckoutRule.setDefaultCheckoutType("直接配货");
        } else {
            mCheckoutRule.setDefaultCheckoutType("none");
        }
    }


    private void saveCheckRule() {
        // The views must be read into the model before the request, because the request sends
        // mCheckoutRule as it stands at that moment.
        setBindData();
        showProgress();

        SettingApi.saveCheckOutRule(mCheckoutRule)
                .observeOn(AndroidSchedulers.mainThread())
                .to(RxJavaCompose.getAutoDispose(this))
                .subscribe(o -> {
                    dismissProgress();
                    showToast("保存成功");
                    // The local cached flags are updated only after the server accepts the save.
                    // After a failure they keep their old values, although mCheckoutRule already
                    // holds the edited values.
                    UserConfigManager.updateEnableOrderDate(mCheckoutRule.getEnableOrderDate());
                    UserConfigManager.updateIsCustomPayDate(mCheckoutRule.isCustomPaydate());
                    UserConfigManager.updateEnableUpCollectionFiles(mCheckoutRule.getEnableUpCollectionFiles());
                }, throwable -> {
                    dismissProgress();
                    JhtDialog.showError(BillSettingActivity.this, throwable.getMessage());
                });
    }


}
