/*
 * Binds each payment option to a row of item_payment_choose, showing its name and a radio check.
 * The check only reflects the model's isSelected flag, so a selection change appears once the row
 * is rebound.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentModel;
import com.tortarel.juhuotong.speed.R;

public class PaymentChooseAdapter extends BaseQuickAdapter<PaymentModel, BaseViewHolder> {

    public PaymentChooseAdapter() {
        super(R.layout.item_payment_choose);
    }

    @Override
    protected void convert(BaseViewHolder helper, PaymentModel item) {
        helper.setText(R.id.name_tv, item.getName());
        helper.setChecked(R.id.radio_check, item.isSelected);

    }
}
