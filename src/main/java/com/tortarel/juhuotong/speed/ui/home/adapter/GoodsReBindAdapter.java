/*
 * Binds each SKU row to a two-sided comparison. The left side shows the model's own item id, SKU
 * id, cost price and properties; the right side shows the supplier's item id, SKU id, sale price,
 * properties and picture. Both prices are formatted by CurrencyUtil.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.widget.ImageView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.utils.ImageLoaderManager;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.juhuotong.speed.R;

public class GoodsReBindAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {

    public GoodsReBindAdapter() {
        super(R.layout.item_goods_rebind);
    }

    @Override
    protected void convert(BaseViewHolder helper, SkuCheckModel item) {
        helper.setText(R.id.tv_i_id_old, item.iId)
                .setText(R.id.tv_sku_id_old, item.skuId)
                .setText(R.id.tv_price_old, CurrencyUtil.getCurrencyFormat(item.costPrice))
                .setText(R.id.tv_color_old, item.propertiesValue)
                .setText(R.id.tv_i_id, item.supplierIId)
                .setText(R.id.tv_sku_id, item.supplierSkuId)
                .setText(R.id.tv_price, CurrencyUtil.getCurrencyFormat(item.supplierSalePrice))
                .setText(R.id.tv_color, item.supplierPropertiesValue);
        // Registered as child clicks, so the adapter's item child click listener can tell the two
        // buttons apart by view id.
        helper.addOnClickListener(R.id.btn_choose_sku_right)
                .addOnClickListener(R.id.btn_scan_sku_right);
        // Loads the supplier picture into the goods image with rounded corners, corner argument 2.
        ImageLoaderManager.loadRounderCornerImage(mContext, item.supplierPic, ((ImageView) helper.getView(R.id.iv_goods)), 2);
    }

}
