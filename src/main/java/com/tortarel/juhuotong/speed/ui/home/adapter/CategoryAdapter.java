/*
 * Lists category names and marks one row as selected by comparing each row's adapter position with
 * a stored index. The setter only stores the index, so the host must refresh the rows for the new
 * selection to show.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.CategoryModel;
import com.tortarel.juhuotong.speed.R;

public class CategoryAdapter extends BaseQuickAdapter<CategoryModel, BaseViewHolder> {
    /**
     * Compared directly with getAdapterPosition(), so this index counts any header rows. The
     * default 0 selects the first position.
     */
    private int mSelectedPosition = 0;

    public CategoryAdapter() {
        super(R.layout.item_drp_category);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int position) {
        this.mSelectedPosition = position;
    }

    @Override
    protected void convert(final BaseViewHolder helper, CategoryModel item) {
        helper.setText(R.id.tv_category, item.name);
        helper.getView(R.id.tv_category).setSelected(helper.getAdapterPosition() == mSelectedPosition);
    }
}
