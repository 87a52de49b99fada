/*
 * Lists zone names, giving the row at lastSelectedPosition a white background and every other row
 * gray. The default of 0 highlights the first row before any selection, and changing the position
 * redraws nothing until the caller notifies the affected rows.
 */
package com.example.purchaselibrary.adapter;

import android.graphics.Color;

import com.example.purchaselibrary.R;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;

public class ZoneAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private int lastSelectedPosition = 0; // 上一选中的位置
    public void setLastSelectedPosition(int lastSelectedPosition) {
        this.lastSelectedPosition = lastSelectedPosition;
    }

    public int getLastSelectedPosition() {
        return lastSelectedPosition;
    }

    public ZoneAdapter() {
        super(R.layout.item_zone);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_zone, item);
        // The comparison uses the holder's adapter position at bind time, so a row rebound at
        // another position is recolored correctly.
        helper.setBackgroundColor(R.id.tv_zone, lastSelectedPosition == helper.getAdapterPosition() ? Color.parseColor("#ffffff") : Color.parseColor("#f0f0f0"));
    }
}
