/*
 * Binds size group names to item_edit_sizegroup_popu rows with a delete icon reported through the
 * child-click callback, and reorders rows through onMove. onMove swaps two positions in the data
 * list and notifies the move, so each drag step must be reported separately to keep list and
 * screen order matching.
 */
package com.tortarel.juhuotong.speed.ui.goods.adapter;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.ItemModel;

import java.util.Collections;

/**
 * 描述: 编辑尺码组adapter,拖动排序
 */

public class EditSizeGroupPopuAdapter extends BaseQuickAdapter<ItemModel, BaseViewHolder> {

    public EditSizeGroupPopuAdapter() {
        super(R.layout.item_edit_sizegroup_popu);
    }

    @Override
    protected void convert(BaseViewHolder holder, ItemModel item) {
        holder.setText(R.id.tv_color, item.mName);
        holder.addOnClickListener(R.id.iv_delete);

    }

    /**
     * Positions outside getData() make Collections.swap throw IndexOutOfBoundsException.
     */
    public void onMove(int fromPosition, int toPosition) {
        Collections.swap(getData(), fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }
}
