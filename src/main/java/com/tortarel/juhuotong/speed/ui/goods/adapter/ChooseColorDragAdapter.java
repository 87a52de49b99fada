/*
 * Binds color rows like the non-drag adapter, on item_choose_color_drag and without a name text:
 * an empty pic shows the pick button, otherwise the image block, which loads path first and falls
 * back to pic. The edit flag switches between the delete icon and a spacer. onMove keeps the
 * backing list and the on-screen order matching while rows are dragged.
 */
package com.tortarel.juhuotong.speed.ui.goods.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.ItemModel;

import java.util.Collections;

/**
 * 描述: 选颜色adapter(支持编辑状态)
 */

public class ChooseColorDragAdapter extends BaseQuickAdapter<ItemModel, BaseViewHolder> {

    private boolean isEditStatus = false;

    public ChooseColorDragAdapter() {
        super(R.layout.item_choose_color_drag);
    }

    public void setEditStatus(boolean editStatus) {
        isEditStatus = editStatus;
    }

    public boolean getIsEditStatus() {
        return isEditStatus;
    }

    @Override
    protected void convert(BaseViewHolder holder, ItemModel item) {
        holder.setVisible(R.id.iv_choose_pic, StringUtil.isEmpty(item.pic));
        holder.setVisible(R.id.layout_pic, !StringUtil.isEmpty(item.pic));
        holder.setVisible(R.id.iv_delete, isEditStatus);
        holder.setVisible(R.id.iv_left_room, !isEditStatus);
        ImageView imageView = holder.getView(R.id.iv_pic);
        if (!StringUtil.isEmpty(item.path)) {//优先显示path
            Glide.with(mContext)
                    .load(item.path)
                    .into(imageView);
        } else {
            Glide.with(mContext)
                    .load(item.pic)
                    .into(imageView);
        }
        holder.addOnClickListener(R.id.iv_choose_pic);
        holder.addOnClickListener(R.id.iv_cancel);
        holder.addOnClickListener(R.id.iv_delete);
        holder.addOnClickListener(R.id.iv_pic);
    }

    /**
     * Swaps only the two positions, so a drag across several rows must be reported one step at a
     * time: from [A,B,C], calls (0,1) then (1,2) give [B,C,A], matching the move animation,
     * whereas a single call (0,2) gives [C,B,A].
     */
    public void onMove(int fromPosition, int toPosition) {
        // Positions must be within getData() bounds or Collections.swap throws
        // IndexOutOfBoundsException.
        Collections.swap(getData(), fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

}
