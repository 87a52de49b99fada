/*
 * Lists locations with their supplier count and purchase quantity, coloring all three texts of the
 * row whose location equals the selected supplier's location in the highlight blue.
 */
package com.example.purchaselibrary.adapter;

import android.graphics.Color;

import com.example.purchaselibrary.R;
import com.example.purchaselibrary.model.ZoneSupplierModel;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;

public class SupplierFilterAdapter extends BaseQuickAdapter<ZoneSupplierModel, BaseViewHolder> {
    private ZoneSupplierModel mSelectedSupplier;
    public void setSelectedSupplier(ZoneSupplierModel mSelectedSupplier) {
        this.mSelectedSupplier = mSelectedSupplier;
    }

    public SupplierFilterAdapter() {
        super(R.layout.item_supplier_filter);
    }

    @Override
    protected void convert(BaseViewHolder helper, ZoneSupplierModel item) {
        // Matching is by location string, so a different instance with an equal location still
        // highlights; a null selection highlights no row.
        boolean selected = mSelectedSupplier != null && mSelectedSupplier.location.equals(item.location);
        helper.setText(R.id.tv_name, item.location);
        helper.setText(R.id.tv_qty_supplier, item.supplier_qty + "");
        helper.setText(R.id.tv_qty_goods, item.purchase_qty + "");
        helper.setTextColor(R.id.tv_name, selected ? Color.parseColor("#036dff") : Color.parseColor("#333333"));
        helper.setTextColor(R.id.tv_qty_supplier, selected ? Color.parseColor("#036dff") : Color.parseColor("#333333"));
        helper.setTextColor(R.id.tv_qty_goods, selected ? Color.parseColor("#036dff") : Color.parseColor("#333333"));
    }

}
