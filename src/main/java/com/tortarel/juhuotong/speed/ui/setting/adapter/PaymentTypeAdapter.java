/*
 * Shows each payment method's name with a checkbox whose state comes from isHasBind, re-read on
 * every bind. Taps on the checkbox go to the adapter's child-click listener. This class does not
 * change the model, so the listener must update it and refresh the row.
 */
package com.tortarel.juhuotong.speed.ui.setting.adapter;

import android.content.Context;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentModel;
import com.tortarel.juhuotong.speed.R;

public class PaymentTypeAdapter extends BaseQuickAdapter<PaymentModel, BaseViewHolder> {

    public PaymentTypeAdapter(Context context) {
        super(R.layout.item_payment_type);
    }

    @Override
    protected void convert(BaseViewHolder helper, PaymentModel item) {
        helper.setText(R.id.tv_payment_str, item.getName());
        helper.setChecked(R.id.box, item.isHasBind());
        helper.addOnClickListener(R.id.box);
    }
}
