/*
 * Binds suggestion rows from item_suggest; the only binding is a click listener on the row
 * content, so no item data is displayed and taps reach the adapter's child-click callback.
 */
package com.example.purchaselibrary.adapter;

import com.example.purchaselibrary.R;
import com.example.purchaselibrary.model.SuggestModel;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;

public class SuggestAdapter extends BaseQuickAdapter<SuggestModel, BaseViewHolder> {

    public SuggestAdapter() {
        super(R.layout.item_suggest);
    }

    @Override
    protected void convert(BaseViewHolder helper, SuggestModel item) {
        // 设置单个item
        helper.addOnClickListener(R.id.layout_content);
    }
}
