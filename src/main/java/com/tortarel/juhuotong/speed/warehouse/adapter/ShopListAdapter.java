/*
 * Binds each ShopModel to a row that shows shopName and a check box reflecting isSelect. It tags
 * the row and the check box with the model and registers both for child clicks, so a listener can
 * read the clicked shop from the view.
 */
package com.tortarel.juhuotong.speed.warehouse.adapter;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel;
import com.tortarel.juhuotong.speed.R;

public class ShopListAdapter extends BaseQuickAdapter<ShopModel, BaseViewHolder> {

    public ShopListAdapter() {
        super(R.layout.warehouse_item_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShopModel item) {
        helper.setTag(R.id.content_group, item);
        helper.setTag(R.id.radio_check, item);
        helper.setText(R.id.name_tv, item.shopName);
        // The check box only mirrors isSelect, so the owner must update the model and redraw for a
        // change to show.
        helper.setChecked(R.id.radio_check, item.isSelect);
        helper.addOnClickListener(R.id.content_group);
        helper.addOnClickListener(R.id.radio_check);
    }
}
