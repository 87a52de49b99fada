/*
 * Shows SKU check rows for returns: iId, spec, sold quantity, max-returnable over
 * already-returned, and the quantity that can still be returned. Rows have alternating
 * backgrounds.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.graphics.Color;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.juhuotong.speed.R;

/**
 * Description : 退货超数量
 */
public class ReturnGoodsOverQtyAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {
    public ReturnGoodsOverQtyAdapter() {
        super(R.layout.child_return_goods_over_qty);
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuCheckModel item) {
        helper.setText(R.id.tv_i_id, item.iId);
        helper.setText(R.id.tv_spec, item.propertiesValue);
        helper.setText(R.id.tv_sale_qty, item.saledQty);
        // The combined column reads max then returned, so 10 and 4 give "10/4".
        helper.setText(R.id.tv_qty_sale_and_return, item.maxCanReturnQty + "/" + item.returnedQty);
        helper.setText(R.id.tv_qty_can_return, item.canReturnQty);
        // Even binding positions get white and odd ones light grey, so the striping starts white
        // at position 0.
        helper.setBackgroundColor(R.id.layout_child, Color.parseColor(helper.getBindingAdapterPosition() % 2 == 0 ? "#ffffff" : "#F5F5F5"));
    }
}
