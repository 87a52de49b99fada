/*
 * Shows a popup with the ways to void an order (plain void, void to balance, void and refund) and
 * reports the choice to an OnCommitListener as a label string. initView wires the buttons, setType
 * then hides the options that do not apply, and every click closes the popup.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.tortarel.jht.midappfeaturesmodule.dialog.popup.BasePopu;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;
import com.tortarel.juhuotong.speed.R;

public class OrderCancelPop extends BasePopu implements View.OnClickListener {
    private View mCancelBtn,mCancelToBalanceBtn,mCancelAndRefundBtn,mDismissBtn,mSecondCancelBtn,mSecondDismissBtn;


    private TextView mTitleTv,mToBalanceTipTv,mRefundTipTiv;
    OnCommitListener onCommitListener;

    public OrderCancelPop(Activity context) {
        super(context);
    }
    @Override
    protected void initView() {
        mToBalanceTipTv=(TextView) findViewById(R.id.tv_tip_to_balance);
        mRefundTipTiv=(TextView) findViewById(R.id.tv_tip_refund);
        mCancelBtn=findViewById(R.id.btn_cancel);
        mCancelToBalanceBtn=findViewById(R.id.btn_cancel_to_balance);
        mCancelAndRefundBtn=findViewById(R.id.btn_cancel_and_refund);
        mDismissBtn=findViewById(R.id.btn_dismiss);
        mCancelBtn.setOnClickListener(this::onClick);
        mCancelToBalanceBtn.setOnClickListener(this::onClick);
        mCancelAndRefundBtn.setOnClickListener(this::onClick);
        mDismissBtn.setOnClickListener(this::onClick);

        mSecondCancelBtn=findViewById(R.id.btn_cancel2);
        mSecondDismissBtn=findViewById(R.id.btn_dismiss2);
        mSecondCancelBtn.setOnClickListener(this);
        mSecondDismissBtn.setOnClickListener(this);
        mTitleTv=(TextView) findViewById(R.id.tv_title);
    }

    /**
     * Needs initView to have run first, because it uses the views found there.
     */
    public void setType(String title,int type) {
        mTitleTv.setText(title);
        // Only the remainder by 3 matters: type 4 gives 1 and hides the refund option, while
        // remainder 2, or a negative remainder such as -1, leaves the layout as it is.
        switch (type%3){
            // Swaps to the second button row, which holds only plain cancel and dismiss, and hides
            // both tip texts.
            case 0:
                ((View)mSecondDismissBtn.getParent()).setVisibility(View.VISIBLE);
                ((View)mDismissBtn.getParent()).setVisibility(View.GONE);
                mToBalanceTipTv.setVisibility(View.GONE);
                mRefundTipTiv.setVisibility(View.GONE);
                break;
            case 1:
                mRefundTipTiv.setVisibility(View.GONE);
                mCancelAndRefundBtn.setVisibility(View.GONE);
                break;

        }
    }



    /**
     * Both cancel buttons send the same label, and the label tells the listener which action was
     * picked; the listener must be set before any cancel button is pressed.
     */
    @Override
    public void onClick(View view) {
        if (view==mCancelBtn||view==mSecondCancelBtn) {
            onCommitListener.onCommit(null,"作废");
        }else if (view==mCancelToBalanceBtn) {
            onCommitListener.onCommit(null,"作废转余额");

        }else if (view==mCancelAndRefundBtn) {
            onCommitListener.onCommit(null,"作废并退款");
        }
        // Reached for every button, so the dismiss buttons only close the popup and the others
        // close it after reporting.
        dismiss();
    }



    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pop_order_cancel;
    }

}
