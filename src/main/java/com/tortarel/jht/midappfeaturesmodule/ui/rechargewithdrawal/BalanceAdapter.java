/*
 * Binds each balance record to one row of the list, showing its date, status, order type,
 * formatted amount, payment method and remaining balance, and makes the row's content area
 * clickable.
 */
package com.tortarel.jht.midappfeaturesmodule.ui.rechargewithdrawal;

import android.text.TextUtils;
import android.widget.TextView;

import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.R;
import com.tortarel.jht.midappfeaturesmodule.model.response.BalanceModel;

public class BalanceAdapter extends BaseQuickAdapter<BalanceModel, BaseViewHolder> {

    public BalanceAdapter() {
        // Every row inflates this single layout, so there is one view type.
        super(R.layout.midm_item_balance);
    }

    @Override
    protected void convert(BaseViewHolder helper, BalanceModel item) {

        String date = item.payDate;
        // The pay date is shown exactly as stored, with no formatting.
        helper.setText(R.id.tv_date, date);

        TextView statusTv = helper.getView(R.id.status_tv);
        statusTv.setText(item.statusText);
        // Selected state follows statusIsActive(), so the status view can be styled differently
        // for active records.
        statusTv.setSelected(item.statusIsActive());

        // Prefer settleType, then type, then payType
        helper.setText(R.id.tv_order_type, TextUtils.isEmpty(item.settleType)?TextUtils.isEmpty(item.type) ? item.payType : item.type : item.settleType);
        helper.setText(R.id.tv_amount, StringEKt.formatNumberPrice(item.amount));
        helper.setText(R.id.tv_payment, "支付方式：" + item.payment);
        // Amount and balance go through the same price formatter, so they display alike.
        helper.setText(R.id.tv_balance, "余额：" + StringEKt.formatNumberPrice(item.balance));
        // Taps on the content container are reported through the adapter's child-click listener.
        helper.addOnClickListener(R.id.layout_content_balance);
    }

}
