/*
 * Shows legend rows of payment name and amount, each with a colour swatch taken from the shared
 * colorArray by position.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.graphics.Color;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.request.WaterFlowAmountModel;
import com.tortarel.juhuotong.speed.R;

public class PieLegenAdapter extends BaseQuickAdapter<WaterFlowAmountModel, BaseViewHolder> {
    /**
     * A public palette of twelve hex colours; positions past the end reuse colours from the start.
     */
    public String[] colorArray = new String[]{"#507CF7", "#36CBCB", "#42D580", "#A08CFF", "#FA7070", "#FFD600", "#7B61FF", "#0FB48C", "#9FDA3E", "#FF9040", "#E07963", "#00C2FF"};

    public PieLegenAdapter() {
        super(R.layout.item_pie_legen);
    }

    @Override
    protected void convert(BaseViewHolder helper, WaterFlowAmountModel item) {
        helper.setText(R.id.tv_payment, item.payment);
        helper.setText(R.id.tv_amount, item.amount + "");
        // Position modulo the palette length picks the colour, so position 13 wraps to index 1,
        // "#36CBCB".
        helper.setBackgroundColor(R.id.view_color, Color.parseColor(colorArray[helper.getAdapterPosition() % colorArray.length]));
    }
}
