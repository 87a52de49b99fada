/*
 * Renders each logistics company as a row with its name and a radio check that follows isSelect.
 * The model is tagged on both the row and the radio, and both are registered for child clicks, so
 * a handler gets the model from either clicked view. The adapter itself never changes isSelect.
 */
package com.tortarel.juhuotong.speed.address.adapter;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.LogisticsCompanyModel;
import com.tortarel.juhuotong.speed.R;

public class LogisticsCompanyListAdapter extends BaseQuickAdapter<LogisticsCompanyModel, BaseViewHolder> {

    public LogisticsCompanyListAdapter() {
        super(R.layout.logistics_compay_item_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, LogisticsCompanyModel item) {
        helper.setTag(R.id.content_group, item);
        helper.setTag(R.id.radio_check, item);

        helper.setText(R.id.name_tv, item.logisticsCompany);

        // On every rebind the radio is reset from isSelect, so a state changed only on the view is
        // overwritten when the row is redrawn.
        helper.setChecked(R.id.radio_check, item.isSelect);

        helper.addOnClickListener(R.id.content_group);
        helper.addOnClickListener(R.id.radio_check);
    }
}
