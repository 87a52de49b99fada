/*
 * Holds an item layout, a stock-edit permission flag, a fine-stock switch starting at -1 and a
 * context, set through its constructor and setters. Its convert binds nothing, so each row shows
 * item_addgoods_price as inflated.
 */
package com.tortarel.juhuotong.speed.ui.goods.adapter;

import android.content.Context;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel;
import com.tortarel.juhuotong.speed.R;

public class GoodsMsgAdaper extends BaseQuickAdapter<SkuModel, BaseViewHolder> {

    /**
     * Stored through its setter and not read elsewhere in this class.
     */
    private boolean hasUpdateStockPersmision;

    public void setHasUpdateStockPersmision(boolean hasUpdateStockPersmision) {
        this.hasUpdateStockPersmision = hasUpdateStockPersmision;
    }

    // 精细库存开关
    private int packActivated = -1;

    public void setPackActivated(int packActivated) {
        this.packActivated = packActivated;
    }

    Context context;

    /**
     * The context is kept for later use, and the layout is fixed to item_addgoods_price.
     */
    public GoodsMsgAdaper(Context context) {
        super(R.layout.item_addgoods_price);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuModel item) {

    }
}
