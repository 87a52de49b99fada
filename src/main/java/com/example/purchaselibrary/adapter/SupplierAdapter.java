/*
 * Shows supplier names in item_zone rows, marking each row selected from the model's own
 * isSelected flag. lastSelectedPosition, -1 when nothing is selected, is only stored and returned
 * for the caller; convert never reads it.
 */
package com.example.purchaselibrary.adapter;

import com.example.purchaselibrary.R;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel;

public class SupplierAdapter extends BaseQuickAdapter<SupplierModel, BaseViewHolder> {
    private int lastSelectedPosition = -1; // 上一选中的位置
    public void setLastSelectedPosition(int lastSelectedPosition) {
        this.lastSelectedPosition = lastSelectedPosition;
    }
    public int getLastSelectedPosition() {
        return lastSelectedPosition;
    }

    public SupplierAdapter() {
        super(R.layout.item_zone);
    }

    @Override
    protected void convert(BaseViewHolder helper, SupplierModel item) {
        helper.setText(R.id.tv_zone, item.name);

        helper.getView(R.id.tv_zone).setSelected(item.isSelected);
    }
}
