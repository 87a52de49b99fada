/*
 * Lists category names and highlights one row by comparing each row's adapter position with
 * mSelectedPosition. That value starts at 0, so the first row is highlighted until another is
 * chosen.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.model.DrpCategoryModel;

public class DrpCategoryAdapter extends BaseQuickAdapter<DrpCategoryModel, BaseViewHolder> {

    private int mSelectedPosition = 0;

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Only stores the index, so the caller must refresh the list for the highlight to move.
     */
    public void setSelectedPosition(int mSelectedPosition) {
        this.mSelectedPosition = mSelectedPosition;
    }

    public DrpCategoryAdapter() {
        super(R.layout.item_drp_category);
    }

    @Override
    protected void convert(BaseViewHolder helper, DrpCategoryModel item) {
        helper.setText(R.id.tv_category, item.name);
        // The selected state is set for every row, so a recycled view drops the highlight of its
        // previous position.
        helper.getView(R.id.tv_category).setSelected(helper.getAdapterPosition() == mSelectedPosition);
    }
}
