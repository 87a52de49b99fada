/*
 * Binds size group ItemModels to item_choose_sizegroup rows: the name text, an icon whose selected
 * state follows mIsChecked, and an edit icon that replaces that icon in edit mode. Clicks on the
 * edit icon, delete button and content area go to the child-click callback, so the owner tells
 * them apart by view id.
 */
package com.tortarel.juhuotong.speed.ui.goods.adapter;

import android.widget.ImageView;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.ItemModel;

/**
 * 描述: 选尺码组adapter(支持编辑状态)
 */

public class ChooseSizeGroupAdapter extends BaseQuickAdapter<ItemModel, BaseViewHolder> {

    private boolean isEditStatus = false;

    public ChooseSizeGroupAdapter() {
        super(R.layout.item_choose_sizegroup);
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
        ((ImageView) holder.getView(R.id.iv_icon)).setSelected(item.mIsChecked);
        // Edit and check icons are exclusive; the flag takes effect only on rows bound after
        // setEditStatus.
        holder.setVisible(R.id.iv_edit,isEditStatus);
        holder.setVisible(R.id.iv_icon,!isEditStatus);
        holder.addOnClickListener(R.id.iv_edit);
        holder.addOnClickListener(R.id.btn_del);
        holder.addOnClickListener(R.id.layout_content);

    }
}
