/*
 * Shows each ItemModel's name in a row and swaps between a delete icon and a spacer according to a
 * shared edit-mode flag. The flag is read in convert, so it only affects rows bound after it
 * changes. Taps on the delete icon go to the adapter's child-click listener.
 */
package com.tortarel.juhuotong.speed.ui.setting.adapter;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.ItemModel;

public class BaseColorSetAdapter extends BaseQuickAdapter<ItemModel, BaseViewHolder> {

    private boolean isEditStatus;

    /**
     * Only stores the flag; rows already on screen keep their old icons until the caller refreshes
     * the adapter.
     */
    public void setEditStatus(boolean isEditStatus) {
        this.isEditStatus = isEditStatus;
    }

    public boolean getIsEditStatus() {
        return isEditStatus;
    }

    public BaseColorSetAdapter() {
        super(R.layout.item_edit_spec);
    }

    @Override
    protected void convert(BaseViewHolder helper, ItemModel item) {
        helper.setText(R.id.tv_color, item.mName);
        // The delete icon and the spacer always take opposite values, so exactly one of them shows
        // per row.
        helper.setVisible(R.id.iv_delete, isEditStatus);
        helper.setVisible(R.id.iv_left_room, !isEditStatus);
        helper.addOnClickListener(R.id.iv_delete);
    }

}
