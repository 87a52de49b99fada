/*
 * Lists logistics companies as single text rows, binding only each LogisticsCompanyModel's
 * logisticsCompany name into the item_text2 text view, with no click handling set up here.
 */
package com.tortarel.juhuotong.speed.ui.order.adapter;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.LogisticsCompanyModel;
import com.tortarel.juhuotong.speed.R;

public class ChooseExpressCompanyAdapter extends BaseQuickAdapter<LogisticsCompanyModel, BaseViewHolder> {

    public ChooseExpressCompanyAdapter() {
        super(R.layout.item_text2);
    }

    @Override
    protected void convert(BaseViewHolder helper, LogisticsCompanyModel item) {
        helper.setText(R.id.tv_text, item.logisticsCompany);
    }
}
