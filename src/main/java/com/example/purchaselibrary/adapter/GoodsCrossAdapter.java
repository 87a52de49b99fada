/*
 * Binds one style per row and builds its color-by-size quantity table from plain views at bind
 * time. convert rebuilds the whole table on every bind. It adds a header row of sizes, then one
 * row per color. Each cell sums take_qty over that color's SKUs of that size, and the grand total
 * goes into tv_qty. newRow and addCell give every cell an equal weight, so the columns line up
 * across rows.
 */
package com.example.purchaselibrary.adapter;

import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.purchaselibrary.R;
import com.example.purchaselibrary.model.ColorSkusModel;
import com.example.purchaselibrary.model.PurchaseProductModel;
import com.example.purchaselibrary.model.SkuModel;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;

/**
 * One style per row with a color × size table of the taken quantities; the product must have
 * been through GoodsUtil.initProductCross.
 */
public class GoodsCrossAdapter extends BaseQuickAdapter<PurchaseProductModel, BaseViewHolder> {

    public GoodsCrossAdapter() {
        super(R.layout.item_goods_cross);
    }

    @Override
    protected void convert(BaseViewHolder helper, PurchaseProductModel item) {
        helper.setText(R.id.tv_i_id, item.i_id);
        helper.setText(R.id.tv_name, item.name);
        ((BaseActivity) mContext).gotoShowRoundImgActUrl(item.pic, (ImageView) helper.getView(R.id.iv_goods), 4);

        LinearLayout crossLayout = helper.getView(R.id.layout_cross);
        // A recycled row still holds the previous style's table, so its old cells are removed
        // before the new table is built.
        crossLayout.removeAllViews();
        // Header row: an empty corner cell, then one cell per size.
        LinearLayout header = newRow(crossLayout, "");
        for (String size : item.sizeList) {
            addCell(header, size);
        }
        int total = 0;
        for (ColorSkusModel colorSkus : item.colorSkusModels) {
            LinearLayout row = newRow(crossLayout, colorSkus.color);
            for (String size : item.sizeList) {
                int qty = 0;
                for (SkuModel sku : colorSkus.skuModels) {
                    // Several SKUs of the same color and size add up; for example, two 红 S SKUs
                    // with take_qty 2 and 3 give a cell of 5.
                    if (size.equals(sku.size)) {
                        qty += StringUtil.toInt(sku.take_qty);
                    }
                }
                // The total counts every cell, so it equals the sum of the whole table.
                total += qty;
                // A cell whose sum is zero is left blank rather than showing 0.
                addCell(row, qty == 0 ? "" : qty + "");
            }
        }
        helper.setText(R.id.tv_qty, total + "");
    }

    private LinearLayout newRow(LinearLayout parent, String firstCell) {
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.HORIZONTAL);
        parent.addView(row);
        addCell(row, firstCell);
        return row;
    }

    private void addCell(LinearLayout row, String text) {
        TextView cell = new TextView(mContext);
        cell.setGravity(Gravity.CENTER);
        cell.setText(text);
        // Width 0 with weight 1 splits the row evenly. Every row has one label cell plus one cell
        // per size, so each of the n cells gets 1/n of the width, whatever its text.
        row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }
}
