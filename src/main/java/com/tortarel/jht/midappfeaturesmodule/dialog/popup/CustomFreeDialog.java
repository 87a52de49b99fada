/*
 * Lets the user cut an order amount either by a discount factor on a 0–10 scale or by an explicit
 * cut amount, keeping both inputs and the resulting amount in sync. initView reads orderAmount and
 * maxCutAmount from the arguments and caps the maximum. Editing either field recomputes the other
 * through onTextChange. The commit button rejects a cut above the maximum and otherwise passes the
 * resulting amount and the signed cut to OnCommitListener. For negative orders the cut is typed
 * unsigned, and getSignedFreeAmount adds the minus sign before any arithmetic.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog.popup;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.FloatTextWatcher;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.dialog.DFBase;
import com.tortarel.jht.basemodule.utils.ToastUtil;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.widget.MaxQtyFilter;
import com.tortarel.jht.midappfeaturesmodule.R;
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener;

/**
 * 自定义抹零弹框
 */
public class CustomFreeDialog extends DFBase {


    private EditText mDiscountEd;
    private EditText mFreeAmountEd;
    private TextView mAmountTv;
    private TextView mAmountWithFreeTv;
    private TextView mAmountWithFreeTipTv;
    private TextView mFreeAmountTipTv;
    private TextView mFreeAmountSignTv;
    OnCommitListener onCommitListener;

    /**
     * Taken as a decimal string from the "orderAmount" argument. All calculations use string
     * arithmetic, and a value below zero marks a negative order.
     */
    private String orderAmount;
    /**
     * Taken from the "maxCutAmount" argument. After initView it is never empty, and its absolute
     * value never exceeds that of orderAmount.
     */
    private String maxCutAmount;
    // 负单标志
    private boolean isNegativeOrder;


    @Override
    public int createView() {
        return R.layout.dialog_custom_free;
    }


    public void setOnCommitListener(OnCommitListener onCommitListener) {
        this.onCommitListener = onCommitListener;
    }

    @Override
    protected void initView(View rootView) {
        mAmountTv = rootView.findViewById(R.id.tv_amount);
        mAmountWithFreeTv = rootView.findViewById(R.id.tv_amount_with_free);
        mAmountWithFreeTipTv = rootView.findViewById(R.id.tv_amount_with_free_tip);
        mFreeAmountTipTv = rootView.findViewById(R.id.tv_free_amount_tip);
        mDiscountEd = rootView.findViewById(R.id.ed_discount);
        mFreeAmountEd = rootView.findViewById(R.id.ed_free_amount);
        mFreeAmountSignTv = rootView.findViewById(R.id.tv_free_amount_sign);
        // The caller must pass both strings as arguments before the dialog is shown.
        Bundle bundle = getArguments();
        orderAmount = bundle.getString("orderAmount");
        maxCutAmount = bundle.getString("maxCutAmount");
        mAmountTv.setText(orderAmount);
        mAmountWithFreeTv.setText(orderAmount);

        //判断是否最大抹零不能为0，不能大于订单金额
        if (StringUtil.isEmpty(maxCutAmount)
                || NumberUtils.compareTo(NumberUtils.abs(maxCutAmount),"0")==0
                || NumberUtils.compareTo(NumberUtils.abs(maxCutAmount),NumberUtils.abs(orderAmount))>0){
            maxCutAmount = orderAmount;
        }
        // After the fallback above, the maximum is zero only when the order amount itself is zero,
        // and then no hint is shown.
        if (NumberUtils.compareTo(NumberUtils.abs(maxCutAmount),"0")>0) {
            mFreeAmountTipTv.setText("(最大抹零金额 "+ maxCutAmount +" )");
        }

        // 负单标志
        isNegativeOrder = NumberUtils.compareTo(orderAmount,"0")<0;
        // The sign label shows only for negative orders, because the typed cut is unsigned.
        mFreeAmountSignTv.setVisibility(isNegativeOrder? View.VISIBLE : View.GONE);

        // The filter is given 10 as its limit, matching the 0–10 discount scale; onOver shows the
        // warning toast.
        mDiscountEd.setFilters(new InputFilter[]{new MaxQtyFilter(mDiscountEd, 10, "", new MaxQtyFilter.OnOverQtyLister() {
            @Override
            public void onOver(Object info, EditText editText) {
                ToastUtil.getInstance().showToast("折扣不能大于10折！");
            }

            @Override
            public void onSuccess(Object info, boolean justQty) {

            }
        })});
        // Recomputation runs only while this field has focus, so onTextChange setting the other
        // field's text does not trigger a loop back.
        mDiscountEd.addTextChangedListener(new FloatTextWatcher(2,2) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (mDiscountEd.isFocused())
                    onTextChange(mDiscountEd);
            }
        });
        // The colour check below runs on every change, including text set by onTextChange from the
        // discount field.
        mFreeAmountEd.addTextChangedListener(new FloatTextWatcher(8,2) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (mFreeAmountEd.isFocused())
                    onTextChange(mFreeAmountEd);
                //超过抹零金额 输入框字体颜色变成红色
                if (NumberUtils.compareTo(NumberUtils.abs(maxCutAmount),"0")>0){
                    // For example, with a maximum of 5, typing 6 turns the text red, while 4 keeps
                    // the dark colour.
                    boolean isOver = NumberUtils.compareTo(NumberUtils.abs(mFreeAmountEd.getText().toString()),NumberUtils.abs(maxCutAmount))>0;
                    mFreeAmountEd.setTextColor(Color.parseColor(isOver?"#F95757":"#262A2E"));
                }

            }
        });

        rootView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rootView.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cut is compared with the maximum by absolute value. The amount shown after
                // the cut is committed with the signed cut; for example, order -50 with cut 3
                // commits -47 and -3.
                String freeAmount = getSignedFreeAmount();
                if (NumberUtils.compareTo(NumberUtils.abs(freeAmount),NumberUtils.abs(maxCutAmount))>0){
                    ToastUtil.getInstance().showToast("抹零金额不能超过最大抹零金额");
                    return;
                }
                if (onCommitListener != null) {
                    onCommitListener.onCommit(mAmountWithFreeTv.getText().toString(), freeAmount);
                }
                dismiss();
            }
        });

    }

    /**
     * The edited field drives the other one, and then the amount after the cut is recomputed from
     * the signed cut in both cases.
     */
    private void onTextChange(EditText editText) {
        String dis = mDiscountEd.getText().toString();
        String free = mFreeAmountEd.getText().toString();
        // 折扣编辑时，去算抹零金额
        if (editText == mDiscountEd) {
            if (StringUtil.isEmpty(dis)) {
                mFreeAmountEd.setText("");
            } else {
                // For example, with order 100 and discount 9.5: (10-9.5)×100/10 = 5.00, shown as
                // 5. abs keeps the cut unsigned for negative orders.
                free = CurrencyUtil.div(NumberUtils.mul(NumberUtils.sub("10", dis), orderAmount), "10",2);
                mFreeAmountEd.setText(StringUtil.filterEndZero(NumberUtils.abs(free)));
            }
        }
        // 抹零金额编辑时，去算抹零折扣
        if (editText == mFreeAmountEd) {
            if (StringUtil.isEmpty(free)) {
                mDiscountEd.setText("");
            } else {
                String signedFreeAmount = getSignedFreeAmount();
                // For example, with order 100 and cut 5: (100-5)×10/100 = 9.5. With order -100 the
                // cut becomes -5 and (-100+5)×10/-100 is still 9.5, so the discount stays
                // positive.
                dis = CurrencyUtil.div(NumberUtils.div(NumberUtils.mul(NumberUtils.sub(orderAmount, signedFreeAmount), "10"), orderAmount), "1",2);
                mDiscountEd.setText(StringUtil.filterEndZero(dis));
            }
        }
        // For example, 100 with a cut of 5 gives 95. This amount and its tip are hidden while the
        // cut field is empty.
        String amountWithFree = NumberUtils.sub(orderAmount,getSignedFreeAmount());
        mAmountWithFreeTv.setText(amountWithFree);
        mAmountWithFreeTv.setVisibility(StringUtil.isNotEmpty(mFreeAmountEd.getText().toString())?View.VISIBLE:View.GONE);
        mAmountWithFreeTipTv.setVisibility(StringUtil.isNotEmpty(mFreeAmountEd.getText().toString())?View.VISIBLE:View.GONE);

    }

    /**
     * 获取带负单符号的抹零金额
     */
    private String getSignedFreeAmount() {
        // An empty entry is returned as is. Otherwise negative orders get a leading "-", so "3"
        // becomes "-3".
        String freeAmount = mFreeAmountEd.getText().toString();
        if (StringUtil.isEmpty(freeAmount)) return freeAmount;
        return isNegativeOrder? "-"+freeAmount: freeAmount;
    }

}
