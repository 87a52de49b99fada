/*
 * Binds each WareHouseEntity to a row with its name and tags the row with the entity for the
 * activity's child-click handler. It marks the row that matches the user's UCoId as not editable.
 */
package com.tortarel.juhuotong.speed.warehouse.adapter;

import android.text.TextUtils;

import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.juhuotong.speed.R;

public class WarehouseAddListAdapter extends BaseQuickAdapter<WareHouseEntity, BaseViewHolder> {

    public WarehouseAddListAdapter() {
        super(R.layout.warehouse_add_item_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, WareHouseEntity item) {
        helper.setTag(R.id.content_group, item);
        helper.setText(R.id.name_tv, item.wmsCoName);
        helper.addOnClickListener(R.id.content_group);
        // For example, wmsCoId "A" with getUCoId() "A" shows tv_tip and hides the arrow, and any
        // other id shows the arrow. WarehouseListActivity applies the same test before opening the
        // editor.
        boolean isDefaultWarehouse = TextUtils.equals(item.wmsCoId, UserInfoManager.getUCoId());
        helper.setVisible(R.id.arrow, !isDefaultWarehouse);
        helper.setVisible(R.id.tv_tip, isDefaultWarehouse);
    }
}
