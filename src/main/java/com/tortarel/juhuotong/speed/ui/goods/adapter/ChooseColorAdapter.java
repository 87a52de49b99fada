/*
 * Binds each color ItemModel to a row of item_choose_color, showing its name, either a pick-image
 * button or an image block, and either a delete icon or a spacer depending on the edit flag. The
 * image view loads path when it is non-empty, else pic, through Glide. Taps on the four icon views
 * go to the adapter's child-click callback, so the owner tells them apart by view id.
 */
package com.tortarel.juhuotong.speed.ui.goods.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.ItemModel;

/**
 * 描述: 选颜色adapter(支持编辑状态)
 */

public class ChooseColorAdapter extends BaseQuickAdapter<ItemModel, BaseViewHolder> {

    /**
     * Read in convert for every row, so a change shows only on rows that are bound again
     * afterwards.
     */
    private boolean isEditStatus = false;

    public ChooseColorAdapter() {
        super(R.layout.item_choose_color);
    }

    public void setEditStatus(boolean editStatus) {
        isEditStatus = editStatus;
    }

    public boolean getIsEditStatus() {
        return isEditStatus;
    }

    @Override
    protected void convert(BaseViewHolder holder, ItemModel item) {
        holder.setText(R.id.tv_color, item.mName);
        // The pick button and the image block are exclusive and depend only on pic, even when path
        // is what gets loaded into the image.
        holder.setVisible(R.id.iv_choose_pic, StringUtil.isEmpty(item.pic));
        holder.setVisible(R.id.layout_pic, !StringUtil.isEmpty(item.pic));
        // Delete icon and left spacer swap with the edit flag: true shows delete, false shows the
        // spacer.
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

}
