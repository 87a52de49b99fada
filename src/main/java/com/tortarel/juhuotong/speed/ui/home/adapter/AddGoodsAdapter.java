/*
 * Binds each purchaser-to-supplier SKU binding row. One view pair shows the purchaser's item id,
 * spec and picture, and the other shows the supplier's. Both pictures load through the hosting
 * activity. The more button is registered as a child click, so the screen that owns the adapter
 * decides what it does.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.widget.ImageView;

import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.purchase.PurchaseBindSkuModel;
import com.tortarel.juhuotong.speed.R;

public class AddGoodsAdapter extends BaseQuickAdapter<PurchaseBindSkuModel, BaseViewHolder> {
    /**
     * The hosting context must be a BaseActivity, since convert casts it to one to load both round
     * pictures.
     */
    public AddGoodsAdapter() {
        super(R.layout.item_sku_bind);
    }

    @Override
    protected void convert(BaseViewHolder helper, PurchaseBindSkuModel item) {
        helper.setText(R.id.tv_id_of_purchaser, item.purchaserIId);
        helper.setText(R.id.tv_spec_of_purchaser, item.purchaserSkuPValue);
        helper.setText(R.id.tv_id_of_self, item.supplierIId);
        helper.setText(R.id.tv_spec_of_self, item.supplierSkuPValue);

        ((BaseActivity)mContext).gotoShowRoundImgActUrlLowQuality(item.purchaserSkuPic,(ImageView) helper.getView(R.id.iv_goods_of_purchaser),2);
        ((BaseActivity)mContext).gotoShowRoundImgActUrlLowQuality(item.supplierSkuPic,(ImageView) helper.getView(R.id.iv_goods_of_self),2);

        helper.addOnClickListener(R.id.iv_more);
    }
}
