/*
 * Reuses CommonReportAdapter's binding with the seller layout, then fills the name with the
 * creator name.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportModel;
import com.tortarel.juhuotong.speed.R;

/**
 * Description : 业务员分析adapter
 */
public class SellerReportAdapter extends CommonReportAdapter {

    public SellerReportAdapter() {
        super(R.layout.item_seller_report);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReportModel item) {
        // Calling super first lets the base fill the shared report fields; setting tv_name
        // afterwards replaces any value the base put there.
        super.convert(helper, item);
        helper.setText(R.id.tv_name, item.creatorName);
    }
}
