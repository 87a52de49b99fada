/*
 * Binds one row per SKU spec with three quantities read unchanged from RecommendSkuModel.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.RecommendSkuModel;
import com.tortarel.juhuotong.speed.R;

/**
 * Description : 动销分析 x 货品建议的adapter
 */
public class RecommendPurchaseInAdapter extends BaseQuickAdapter<RecommendSkuModel, BaseViewHolder> {

    public RecommendPurchaseInAdapter() {
        super(R.layout.item_recommend_customer_purchasein);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecommendSkuModel item) {
        helper.setText(R.id.tv_spec, item.propertiesValue);
        //已入数量
        helper.setText(R.id.tv_purchase_qty, item.entryQty);
        //退仓数量
        helper.setText(R.id.tv_return_qty, item.returnQty);
        //在途数量
        helper.setText(R.id.tv_on_way_qty, item.purchaseQty);
    }
}
