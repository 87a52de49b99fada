/*
 * Fills each warehouse row with the entity's wmsCoName and isSelect state, and tags and registers
 * both the row group and its radio button so a click handler can tell which warehouse was picked.
 */
package com.tortarel.jht.midappfeaturesmodule.adapter;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.R;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;

public class WarehouseSelectListAdapter extends BaseQuickAdapter<WareHouseEntity, BaseViewHolder> {

    public WarehouseSelectListAdapter() {
        super(R.layout.warehouse_item_layout);
    }

    @Override
    protected void convert(BaseViewHolder holder, WareHouseEntity item) {
        // Both clickable views carry the same entity, so whichever one is tapped yields the bound
        // warehouse.
        holder.setTag(R.id.content_group, item);
        holder.setTag(R.id.radio_check, item);

        holder.setText(R.id.name_tv, item.wmsCoName);
        holder.setChecked(R.id.radio_check, item.isSelect);

        // Registering both targets means a tap on the row body or on the radio itself is reported.
        holder.addOnClickListener(R.id.content_group);
        holder.addOnClickListener(R.id.radio_check);
    }
}
