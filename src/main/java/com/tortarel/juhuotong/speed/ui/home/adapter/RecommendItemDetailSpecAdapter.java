/*
 * Binds one report row per spec value. It shows that spec's sale quantity, return quantity and
 * return rate straight from the ReportModel fields, with no formatting or calculation here.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportModel;
import com.tortarel.juhuotong.speed.R;

/**
 * Description : 动销推荐货品详情-spec
 */
public class RecommendItemDetailSpecAdapter extends BaseQuickAdapter<ReportModel, BaseViewHolder> {
    public RecommendItemDetailSpecAdapter() {
        super(R.layout.item_recommend_customer_spec);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReportModel item) {
        helper.setText(R.id.tv_name, item.propertiesValue);
        helper.setText(R.id.tv_sale_qty, item.saleQty);
        helper.setText(R.id.tv_return_qty, item.returnQty);
        // The return rate is displayed exactly as the model supplies it; no percentage is computed
        // in the adapter.
        helper.setText(R.id.tv_return_rate, item.returnRate);
    }
}
