/*
 * Renders a row of plain string labels as cells of a set width and shows "-" for a null or empty
 * label; the width, divider lines and alternating background come from setters and are read on
 * every bind.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.graphics.Color;
import android.view.View;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.juhuotong.speed.R;

public class CrossSkuSpecAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private boolean showLine;
    private boolean showSplitColor = false;
    /**
     * -1 equals MATCH_PARENT, so cells fill their parent until setItemWidth is called.
     */
    private int itemWidth = -1;

    public CrossSkuSpecAdapter() {
        super(R.layout.item_sku_spec_cross);
    }

    public CrossSkuSpecAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        View layoutSize = helper.getView(R.id.layout_size);
        if (layoutSize != null) {
            layoutSize.getLayoutParams().width = itemWidth;
            layoutSize.invalidate();
        }
        helper.setText(R.id.tv_qty_size, StringUtil.isEmpty(item) ? "-" : item);
        if (showLine) {
            try {
                helper.setVisible(R.id.line_1, true);
                helper.setVisible(R.id.line, true);
                // line_2 exists only in some layouts, so it is made visible only when found.
                View line2 = helper.getView(R.id.line_2);
                if (line2 != null) {
                    line2.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {

            }
        }
        if (showSplitColor) {
            // Stripes follow the adapter position rather than a model field: position 0 gives
            // "#ffffff" and position 1 gives "#f9f9f9".
            helper.setBackgroundColor(R.id.layout_size, Color.parseColor(helper.getAdapterPosition() % 2 == 0 ? "#ffffff" : "#f9f9f9"));
        }
    }

    public void setShowSplitColor(boolean showSplitColor) {
        this.showSplitColor = showSplitColor;
    }

    public void setItemWidth(int width) {
        this.itemWidth = width;
    }

    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
    }

}
