/*
 * Binds each color ItemModel to a row of item_choose_color_popu: the name goes in tv_color and the
 * icon's selected state follows mIsChecked. No child clicks are registered here, and a change to
 * mIsChecked shows only after the row is rebound.
 */
package com.tortarel.juhuotong.speed.ui.goods.adapter;

import android.widget.ImageView;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.ItemModel;

/**
 * 描述: 选颜色adapter
 */

public class ChooseColorPopuAdapter extends BaseQuickAdapter<ItemModel, BaseViewHolder> {

    public ChooseColorPopuAdapter() {
        super(R.layout.item_choose_color_popu);
    }

    @Override
    protected void convert(BaseViewHolder holder, ItemModel item) {
        holder.setText(R.id.tv_color, item.mName);
        ((ImageView) holder.getView(R.id.iv_icon)).setSelected(item.mIsChecked);
    }
}
