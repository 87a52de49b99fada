/*
 * Binds purchase SKU rows with a low-quality rounded picture, item code, spec, supplier name and a
 * selection checkbox, and registers the choose-supplier button and the row content as click
 * targets.
 */
package com.tortarel.juhuotong.speed.ui.goods.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;

import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.PurchaseSkuModel;
import com.tortarel.juhuotong.speed.R;

public class SetSupplierAdapter extends BaseQuickAdapter<PurchaseSkuModel, BaseViewHolder> {
    public SetSupplierAdapter() {
        super(R.layout.item_set_supplier);
    }

    @Override
    protected void convert(BaseViewHolder helper, PurchaseSkuModel purchaseSkuModel) {
        ImageView ivGoods = (ImageView) helper.getView(R.id.iv_goods);
        ((BaseActivity) mContext).gotoShowRoundImgActUrlLowQuality(purchaseSkuModel.pic, ivGoods, 2);
        helper.setText(R.id.tv_i_id, purchaseSkuModel.iId);
        helper.setText(R.id.tv_spec, purchaseSkuModel.propertiesValue);
        helper.setText(R.id.tv_supplier, purchaseSkuModel.supplierName);
        helper.addOnClickListener(R.id.btn_choose_supplier);
        helper.addOnClickListener(R.id.layout_content);

        CheckBox checkBox = helper.getView(R.id.check_item);
        // The checked state is re-applied from the model on each bind, so recycled rows don't keep
        // another row's state.
        checkBox.setChecked(purchaseSkuModel.isSelected);

    }
}
