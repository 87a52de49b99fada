/*
 * Shows purchase order rows with order id, purchase quantity and estimated arrival date, plus two
 * status badges.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.RecommendPurchaseModel;
import com.tortarel.juhuotong.speed.R;

public class RecommendPurchaseCustomerAdapter extends BaseQuickAdapter<RecommendPurchaseModel, BaseViewHolder> {
    public RecommendPurchaseCustomerAdapter() {
        super(R.layout.item_recommend_customer_purchase);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecommendPurchaseModel item) {
        helper.setText(R.id.tv_po_id, item.poId);
        helper.setText(R.id.tv_purchase_qty, item.purchaseQty);
        helper.setText(R.id.tv_date, item.estimatedArrivalDate);
        // Each badge shows only when status equals its exact label, so any other status hides
        // both. equals is called on the literal, so a null status simply hides both badges.
        helper.setVisible(R.id.tv_status_confirm, "已确认".equals(item.status));
        helper.setVisible(R.id.tv_status_end, "已完成".equals(item.status));
    }
}
