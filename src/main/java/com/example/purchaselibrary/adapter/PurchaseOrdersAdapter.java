/*
 * Binds one purchase order per row into the same item_buyer_order layout as the taking-order list.
 * It shows po_id instead of io_id, and the date without a creator. Taps on layout_content are
 * reported as child clicks, and the owning screen handles them.
 */
package com.example.purchaselibrary.adapter;

import com.example.purchaselibrary.R;
import com.example.purchaselibrary.model.OrderModel;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;

/**
 * 采购单列表
 */
public class PurchaseOrdersAdapter extends BaseQuickAdapter<OrderModel, BaseViewHolder> {

    public PurchaseOrdersAdapter() {
        super(R.layout.item_buyer_order);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderModel item) {
        helper.setText(R.id.tv_supplier_name, item.supplier_name);
        helper.setText(R.id.tv_order_id, "采购单号 " + item.po_id);
        // Unlike the taking-order list, only the creation time is shown here.
        helper.setText(R.id.tv_date, item.created);
        helper.setText(R.id.tv_qty, item.qty);
        helper.setText(R.id.tv_amount, CurrencyUtil.getCurrencyFormat(item.amount));
        helper.setText(R.id.tv_status, item.status);
        helper.addOnClickListener(R.id.layout_content);
    }
}
