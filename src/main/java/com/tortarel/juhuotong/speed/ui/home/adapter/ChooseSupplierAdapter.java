/*
 * Renders header strings (type 0) and supplier rows (type 1) with the same item layout. A supplier
 * row shows its text, appends a bracketed arrears amount when flag converts to a nonzero number
 * and a disabled marker when enabled is not "true". The appended parts are passed on with red for
 * highlighting. Corner shape follows the item's isTop and isBottom flags, the text view is
 * registered for child clicks, and selection state comes from the item.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel;
import com.tortarel.juhuotong.speed.R;

import java.util.List;

/**
 * 选择供应商
 */
public class ChooseSupplierAdapter extends BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder> {
    public ChooseSupplierAdapter(List<GroupItem> data) {
        // The data argument supplies the initial items.
        super(data);
        // Both types share item_key and differ only in how they are bound.
        addItemType(0, R.layout.item_key);
        addItemType(1, R.layout.item_key);
    }

    @Override
    protected void convert(BaseViewHolder holder, GroupItem item) {
        switch (item.getItemType()) {
            case 0:
                holder.setText(R.id.tv_value, (String) item.getData());
                break;
            case 1:
                TextView textView = (TextView) holder.getView(R.id.tv_value);
                DrpModel data = (DrpModel) item.getData();
                String text = data.text;
                String arrearsText = "";
                String enableText = "";
                // E.g. flag "120" turns "Name" into "Name (欠款 120)"; a flag converting to 0 adds
                // nothing.
                if (StringUtil.toFloat(data.flag) != 0) {
                    arrearsText = " (欠款 " + data.flag + ")";
                    text += arrearsText;
                }
                // Compared ignoring case, so "TRUE" counts as enabled and "false" adds (停用).
                if (!data.enabled.equalsIgnoreCase("true")) {
                    enableText = "(停用)";
                }
                textView.setText(text + enableText);
                StringUtil.setSignedTxtSpan((TextView) holder.getView(R.id.tv_value),
                        0,
                        Color.parseColor("#ffff0000"),
                        0,
                        arrearsText + enableText);
                // Top only gets rounded top corners, bottom only rounded bottom corners, both
                // means a one-row group and is fully rounded, and neither is plain white.
                if (item.isTop && !item.isBottom) {
                    textView.setBackgroundResource(R.drawable.shape_toproundconer_whitebg_8dp);
                } else if (!item.isTop && item.isBottom) {
                    textView.setBackgroundResource(R.drawable.shape_bottomroundconer_whitebg_8px);
                } else if (item.isTop && item.isBottom) {
                    textView.setBackgroundResource(R.drawable.shape_roundconer_whitebg_8px);
                } else {
                    textView.setBackgroundColor(Color.parseColor("#ffffff"));
                }

                holder.addOnClickListener(R.id.tv_value);
                holder.getView(R.id.tv_value).setSelected(item.isSelected);
                break;
        }
    }
}
