/*
 * Binds SkuCheckModel rows into item_xiangmai, showing bin, sold and checked quantities, item id
 * and spec, and revealing the menu view only for selected rows. The delete button is tagged with
 * the row's bin and registered as a child click, so whoever sets the adapter's child-click
 * listener handles the deletion.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel;
import com.tortarel.juhuotong.speed.R;

public class XiangMaiAdapter extends BaseQuickAdapter<SkuCheckModel,BaseViewHolder> {
    public XiangMaiAdapter() {
        super(R.layout.item_xiangmai);
    }

    @Override
    protected void convert(BaseViewHolder holder, SkuCheckModel model) {
        holder.setVisible(R.id.menu,model.isSelected);
        holder.setTag(R.id.btn_del,model.bin);
        holder.setText(R.id.tv_pack,model.bin);
        // Both quantities are prefixed with "x", so a saledQty of 3 shows "x3".
        holder.setText(R.id.tv_total_qty,"x"+model.saledQty+"");
        holder.setText(R.id.tv_i_id,model.iId);
        holder.setText(R.id.tv_spec,model.propertiesValue);
        holder.setText(R.id.tv_qty,"x"+model.checkedQty);
        // Registers the delete button as a child view, so its taps go to the adapter's child-click
        // listener rather than the row click.
        holder.addOnClickListener(R.id.btn_del);
    }
}
