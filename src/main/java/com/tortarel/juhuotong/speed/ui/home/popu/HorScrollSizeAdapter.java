/*
 * Fills the header row of size labels above the sku grid, writing each string item into the
 * tv_qty_size text of the gray-background item layout.
 */
package com.tortarel.juhuotong.speed.ui.home.popu;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.juhuotong.speed.R;

class HorScrollSizeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public HorScrollSizeAdapter() {
        super(R.layout.item_size_graybg);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_qty_size,item);
    }
}
