/*
 * Renders SKU binding rows, each pairing the purchaser's item (id, spec, image) with the matching
 * own item. Two flags change the row. Unbind mode shows a bind button and a spacer above the first
 * row, and hides the own-item block and the more icon. Delete mode shows a delete icon. Taps on
 * bind, more and delete reach the host through the adapter's item child click listener. The
 * adapter's context must be a BaseActivity, because both images load through its round-image
 * helper.
 */
package com.tortarel.juhuotong.speed.ui.order.adapter;

import android.widget.ImageView;

import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.juhuotong.speed.R;

public class SkuBindAdapter extends BaseQuickAdapter<SkuCheckModel, BaseViewHolder> {

    private boolean isUnBindType = false;
    private boolean isDelStatu = false;

    public SkuBindAdapter() {
        super(R.layout.item_sku_bind);
    }

    /**
     * This setter does not refresh rows, so the host sets it before data is loaded.
     */
    public void setUnBindType(boolean unBindType) {
        isUnBindType = unBindType;
    }

    /**
     * This setter redraws every row at once, so delete icons appear or disappear immediately.
     */
    public void setDelStatu(boolean statu) {
        isDelStatu = statu;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SkuCheckModel skuCheckModel) {

        baseViewHolder.setVisible(R.id.iv_del, isDelStatu);
        baseViewHolder.setVisible(R.id.btn_bind, isUnBindType);
        baseViewHolder.setVisible(R.id.layout_self, !isUnBindType);
        baseViewHolder.setVisible(R.id.iv_more, !isUnBindType);
        // The spacer appears only in unbind mode and only above the row at position 0.
        baseViewHolder.setVisible(R.id.room_top, isUnBindType && baseViewHolder.getAbsoluteAdapterPosition() == 0);

        baseViewHolder.setText(R.id.tv_id_of_purchaser, skuCheckModel.purchaserIId);
        baseViewHolder.setText(R.id.tv_spec_of_purchaser, skuCheckModel.purchaserPropertiesValue);
        baseViewHolder.setText(R.id.tv_id_of_self, skuCheckModel.iId);
        baseViewHolder.setText(R.id.tv_spec_of_self, skuCheckModel.propertiesValue);
        ((BaseActivity) mContext).gotoShowRoundImgActUrlLowQuality(skuCheckModel.purchaserPic, (ImageView) baseViewHolder.getView(R.id.iv_goods_of_purchaser), 2);
        ((BaseActivity) mContext).gotoShowRoundImgActUrlLowQuality(skuCheckModel.pic, (ImageView) baseViewHolder.getView(R.id.iv_goods_of_self), 2);

        baseViewHolder.addOnClickListener(R.id.btn_bind);
        baseViewHolder.addOnClickListener(R.id.iv_more);
        baseViewHolder.addOnClickListener(R.id.iv_del);
    }

}
