/*
 * Binds each WareHouseEntity to a row with a bind check box, its name and a set-default toggle. It
 * tags the row, the check box and the toggle with the entity and registers all three for child
 * clicks, so the owner's listener can read the clicked warehouse from the view. isAllNotSelect
 * decides whether every row shows the toggle or only bound rows do.
 */
package com.tortarel.juhuotong.speed.warehouse.adapter;

import android.graphics.Color;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.juhuotong.speed.R;

public class BindWarehouseListAdapter extends BaseQuickAdapter<WareHouseEntity, BaseViewHolder> {
    /**
     * When true, the set-default toggle is shown on every row whatever isBind is.
     */
    private boolean isAllNotSelect;

    public BindWarehouseListAdapter() {
        super(R.layout.bind_warehouse_item_layout);
    }

    /**
     * Only rows bound after this call use the new value, so the owner must redraw the list for it
     * to take effect.
     */
    public void setIsAllNotSelect(boolean isAllNotSelect) {
        this.isAllNotSelect = isAllNotSelect;
    }

    @Override
    protected void convert(BaseViewHolder helper, WareHouseEntity item) {
        helper.setTag(R.id.content_group, item);
        helper.setTag(R.id.radio_check, item);
        helper.setTag(R.id.set_default_view, item);
        helper.setText(R.id.name_tv, item.wmsCoName);
        helper.setChecked(R.id.radio_check, item.isBind);
        helper.addOnClickListener(R.id.content_group);
        helper.addOnClickListener(R.id.radio_check);
        helper.addOnClickListener(R.id.set_default_view);

        if (isAllNotSelect) {
            //显示
            helper.setVisible(R.id.set_default_view, true);
            if (item.isDefault) {
                // A second tag under the key R.id.set_default_view stores whether the item is
                // currently default, so a click handler can tell a "cancel" tap from a "set" tap.
                // The label and text colour change to match.
                helper.setTag(R.id.set_default_view, R.id.set_default_view, true);
                helper.setText(R.id.set_default_view, "取消默认");
                helper.setTextColor(R.id.set_default_view, Color.parseColor("#999999"));
            } else {
                helper.setTag(R.id.set_default_view, R.id.set_default_view, false);
                helper.setText(R.id.set_default_view, "设为默认");
                helper.setTextColor(R.id.set_default_view, Color.parseColor("#036DFF"));
            }
        } else {
            if (item.isBind) {
                //显示
                helper.setVisible(R.id.set_default_view, true);
                if (item.isDefault) {
                    helper.setTag(R.id.set_default_view, R.id.set_default_view, true);
                    helper.setText(R.id.set_default_view, "取消默认");
                    helper.setTextColor(R.id.set_default_view, Color.parseColor("#999999"));
                } else {
                    helper.setTag(R.id.set_default_view, R.id.set_default_view, false);
                    helper.setText(R.id.set_default_view, "设为默认");
                    helper.setTextColor(R.id.set_default_view, Color.parseColor("#036DFF"));
                }
            } else {
                // convert changes the model here. In the bound-only mode an unbound item loses its
                // default flag. For example, isBind false with isDefault true leaves isDefault
                // false, hides the toggle and hides default_view below.
                item.isDefault = false;
                helper.setVisible(R.id.set_default_view, false);
            }
        }
        // The default marker follows isDefault after any reset made above.
        helper.setVisible(R.id.default_view, item.isDefault);


    }
}
