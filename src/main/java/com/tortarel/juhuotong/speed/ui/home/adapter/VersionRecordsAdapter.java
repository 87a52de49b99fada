/*
 * Binds one purchase record per row: it trims the creation time and the contract end date for
 * display, and prefixes the payment method and subscription length with labels.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.VersionRecordModel;
import com.tortarel.juhuotong.speed.R;

public class VersionRecordsAdapter extends BaseQuickAdapter<VersionRecordModel, BaseViewHolder> {

    public VersionRecordsAdapter() {
        super(R.layout.item_version_records);
    }

    @Override
    protected void convert(BaseViewHolder helper, VersionRecordModel item) {
        // The created time is cut at its first '.', so "12:00:00.0" shows as "12:00:00"; empty
        // values and values without a dot pass through unchanged.
        String time = item.created;
        if (!StringUtil.isEmpty(time) && time.contains("."))
            time = time.split("\\.")[0];
        helper.setText(R.id.tv_date, time);
        helper.setText(R.id.tv_version, item.version);

        // Null payment and year values are replaced on the model itself, so the item keeps the
        // empty string after binding.
        if (item.payment == null) item.payment = "";
        helper.setText(R.id.tv_payment, "支付方式：" + item.payment);

        if (item.buyYear == null)
            item.buyYear = "";
        helper.setText(R.id.tv_time_long, "订购时长：" + item.buyYear + "年");

        String date = item.contractEDate;
        // Only the part before the first space is kept, which drops any time-of-day part from the
        // end date.
        if (!StringUtil.isEmpty(date) && date.contains(" "))
            date = date.split(" ")[0];
        helper.setText(R.id.tv_order_end_date, "有效期至：" + date);
    }
}
