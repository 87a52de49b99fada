/*
 * Binds PaymentModel rows to item_payment views, showing each payment's name and editable amount.
 * The charge button appears only when the payment code starts with "余额", and the divider is hidden
 * on the last row. Each amount EditText carries its PaymentModel as a tag, so one shared focus
 * listener can tell which row's amount was edited.
 */
package com.tortarel.juhuotong.speed.ui.order.adapter;

import android.view.View;
import android.widget.EditText;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentModel;
import com.tortarel.juhuotong.speed.R;

public class PaymentAdapter extends BaseQuickAdapter<PaymentModel, BaseViewHolder> {

    /**
     * Optional. It is read on each bind, so only rows bound after it is set get it.
     */
    View.OnFocusChangeListener onFocusChangeListener;

    public PaymentAdapter() {
        super(R.layout.item_payment);
    }

    @Override
    protected void convert(BaseViewHolder helper, PaymentModel item) {
        helper.setText(R.id.tv_payment, item.getName());
        helper.setText(R.id.ed_amount, item.amount);
        helper.setVisible(R.id.btn_charge, item.getPayment().startsWith("余额"));
        helper.addOnClickListener(R.id.btn_charge);
        EditText editText = (EditText) helper.getView(R.id.ed_amount);
        editText.setTag(item);
        if (onFocusChangeListener != null) {
            editText.setOnFocusChangeListener(onFocusChangeListener);
        }
        helper.addOnClickListener(R.id.ed_amount);
        helper.setVisible(R.id.line, helper.getAdapterPosition() != getData().size() - 1);
    }

    public void setOnFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener) {
        this.onFocusChangeListener = onFocusChangeListener;
    }

}
