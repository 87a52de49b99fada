/*
 * Lists distributors by customer name, each row with an order button.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel;
import com.tortarel.juhuotong.speed.R;

public class RecommendUnOrderedCustomerAdapter extends BaseQuickAdapter<DistributorModel, BaseViewHolder> {
    public RecommendUnOrderedCustomerAdapter() {
        super(R.layout.item_recommend_customer_unordered);
    }

    @Override
    protected void convert(BaseViewHolder helper, DistributorModel item) {
        helper.setText(R.id.tv_name, item.cusName);
        // Registering btn_order passes taps to the owning screen's child-click listener along with
        // the row position; the adapter itself does nothing on click.
        helper.addOnClickListener(R.id.btn_order);
    }
}
