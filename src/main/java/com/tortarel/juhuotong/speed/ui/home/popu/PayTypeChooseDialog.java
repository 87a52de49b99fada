/*
 * Bottom sheet for choosing between two payment options before paying, showing the same amount in
 * two text views. The selection starts on mWxPay and is mirrored into isWeChatPay and into the pay
 * button's tag as a Boolean. A pay-button listener supplied through setOnClickListener can
 * therefore read the choice from the clicked view's tag. The close icon dismisses the sheet.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortarel.juhuotong.speed.R;

public class PayTypeChooseDialog extends BottomSheetDialog implements View.OnClickListener {
    private View mWxPay;
    private View mAliPay;
    private View mPayBtn;
    private boolean isWeChatPay = true;
    private TextView mTopAmountText;
    private TextView mBtnAmountText;

    private String amount;

    View.OnClickListener onClickListener;

    public PayTypeChooseDialog(Activity activity) {
        super(activity);
        // The content view is set before initView so that the findViewById calls there can find
        // the views.
        setContentView(R.layout.dialog_pay_type_choose);
        initView();
    }

    protected void initView() {
        mWxPay = findViewById(R.id.btn_wxpay);
        mAliPay = findViewById(R.id.btn_alipay);
        mPayBtn = findViewById(R.id.btn_pay);

        //设置默认TAG
        mPayBtn.setTag(true);
        //选中微信支付
        mWxPay.setSelected(true);

        mTopAmountText = findViewById(R.id.tv_amount_1);
        mBtnAmountText = findViewById(R.id.tv_amount_2);

        mWxPay.setOnClickListener(this);
        mAliPay.setOnClickListener(this);

        if (onClickListener != null){
            mPayBtn.setOnClickListener(onClickListener);
        }

        if (amount != null){
            mTopAmountText.setText(amount);
            mBtnAmountText.setText(amount);
        }
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Stores the amount and updates both texts together. The views exist after construction, so
     * the update takes effect immediately.
     */
    public void setAmount(String amount){
        this.amount = amount;

        if (mTopAmountText != null){
            mTopAmountText.setText(amount);
            mBtnAmountText.setText(amount);
        }

    }

    /**
     * Installs the listener on the pay button. The listener receives the pay button as its view
     * and can read the Boolean tag to get the chosen option.
     */
    public void setOnClickListener(View.OnClickListener onClickListener){

        this.onClickListener = onClickListener;

        if (mWxPay != null){
            mPayBtn.setOnClickListener(onClickListener);
        }
    }

    @Override
    public void onClick(View view) {

        // Only the two options are registered with this handler, so any click here selects exactly
        // one of them. For example, tapping mAliPay sets isWeChatPay and the tag to false.
        isWeChatPay = view == mWxPay;

        mWxPay.setSelected(view == mWxPay);
        mAliPay.setSelected(view == mAliPay);

        mPayBtn.setTag(isWeChatPay);
    }
}
