/*
 * Customer report list that lets CommonReportAdapter fill each row first, then puts the customer
 * name in tv_name. The return rate is shown only while the shared mShowTypeEnum is RETURN.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.model.report.ReportShowTypeEnum;

public class DrpReportAdapter extends CommonReportAdapter {
    public DrpReportAdapter() {
        super(R.layout.item_drp_report);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReportModel item) {
        // The base binding must run first, because the lines below replace any tv_name text it
        // set.
        super.convert(helper, item);
        helper.setText(R.id.tv_name, item.cusName);
        helper.setText(R.id.tv_return_r, item.returnRate);
        helper.setVisible(R.id.tv_return_r, mShowTypeEnum == ReportShowTypeEnum.RETURN);
    }
}
