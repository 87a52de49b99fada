/*
 * Lists customer rows, each with the customer name, sale quantity, return quantity and return rate
 * taken as-is from the item model.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.RecommendCustomerModel;
import com.tortarel.juhuotong.speed.R;

public class RecommendOrderedCustomerAdapter extends BaseQuickAdapter<RecommendCustomerModel.RecommendCustomerItemModel, BaseViewHolder> {
    public RecommendOrderedCustomerAdapter() {
        super(R.layout.item_recommend_customer_ordered);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecommendCustomerModel.RecommendCustomerItemModel item) {
        helper.setText(R.id.tv_name, item.cusName);
        helper.setText(R.id.tv_sale_qty, item.saleQty);
        helper.setText(R.id.tv_return_qty, item.returnQty);
        // Uses the preformatted returnRateText rather than a numeric rate, so any rate formatting
        // must happen before the data reaches this adapter.
        helper.setText(R.id.tv_return_rate, item.returnRateText);
    }
}
