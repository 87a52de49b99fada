/*
 * Lists payment-flow entries showing label, shortened pay date, customer, amount and payment
 * method, and turns on at most one status badge by matching the status text exactly.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.request.WaterFlowItemModel;
import com.tortarel.juhuotong.speed.R;

public class WaterFlowAdapter extends BaseQuickAdapter<WaterFlowItemModel, BaseViewHolder> {
    public WaterFlowAdapter() {
        super(R.layout.item_waterflow);
    }

    @Override
    protected void convert(BaseViewHolder helper, WaterFlowItemModel item) {
        // payDate must not be null, since contains is called on it directly; text from the first
        // '.' onward is dropped, so "10:15:30.5" becomes "10:15:30".
        String date = item.payDate;
        if (date.contains("."))
            date = date.substring(0, date.indexOf("."));

        helper.setText(R.id.tv_label, item.payType);
        helper.setText(R.id.tv_date, date);
        helper.setText(R.id.tv_drp,item.cusName);
        helper.setText(R.id.tv_amount, item.amount);
        helper.setText(R.id.tv_payment, "支付方式：" + item.payment);

        // Each badge is visible only on an exact text match, so any other status leaves all three
        // badges hidden.
        helper.setVisible(R.id.tv_status_confirm, "生效".equals(item.statusText));
        helper.setVisible(R.id.tv_status_finish, "已核销".equals(item.statusText));
        helper.setVisible(R.id.tv_status_cancel, "作废".equals(item.statusText));
    }
}
