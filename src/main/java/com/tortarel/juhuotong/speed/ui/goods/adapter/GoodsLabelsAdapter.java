/*
 * Lists ItemModel labels with a checked icon taken from mIsChecked. An edit flag shows the delete
 * and edit buttons and hides the icon and the left spacer.
 */
package com.tortarel.juhuotong.speed.ui.goods.adapter;

import android.widget.ImageView;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.ItemModel;

public class GoodsLabelsAdapter extends BaseQuickAdapter<ItemModel, BaseViewHolder> {

    /**
     * Rows already on screen change only after the adapter rebinds them.
     */
    public void setEditStatus(boolean isEdit) {
        isEditStatus = isEdit;
    }

    public boolean getIsEditStatus() {
        return isEditStatus;
    }

    private boolean isEditStatus;

    public GoodsLabelsAdapter() {
        super(R.layout.item_choose_label);
    }

    @Override
    protected void convert(BaseViewHolder helper, ItemModel item) {
        helper.setText(R.id.tv_color, item.mName);
        ImageView iv_icon = helper.getView(R.id.iv_icon);
        // Selection comes only from the model; toggling mIsChecked needs a rebind to show.
        iv_icon.setSelected(item.mIsChecked);
        helper.setVisible(R.id.iv_delete, isEditStatus);
        helper.setVisible(R.id.iv_left_room, !isEditStatus);
        helper.setVisible(R.id.iv_edit, isEditStatus);
        helper.setVisible(R.id.iv_icon, !isEditStatus);
        helper.addOnClickListener(R.id.iv_delete);
        helper.addOnClickListener(R.id.iv_edit);
    }
}
