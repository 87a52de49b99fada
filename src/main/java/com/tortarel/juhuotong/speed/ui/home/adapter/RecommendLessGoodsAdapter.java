/*
 * Shows one row per SKU spec with its shortage quantity and current stock. Both are read directly
 * from RecommendSkuModel, with no calculation or formatting.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.RecommendSkuModel;
import com.tortarel.juhuotong.speed.R;

public class RecommendLessGoodsAdapter extends BaseQuickAdapter<RecommendSkuModel, BaseViewHolder> {
    public RecommendLessGoodsAdapter() {
        super(R.layout.item_recommend_customer_lessgoods);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecommendSkuModel item) {
        helper.setText(R.id.tv_spec, item.propertiesValue);
        // Shortage and stock come from separate fields; no difference between them is worked out
        // here.
        helper.setText(R.id.tv_short_qty, item.shortQty);
        helper.setText(R.id.tv_stock, item.stockQty);
    }
}
