/*
 * Binds a simpler delivery order row: checkbox, confirmer name, the date part of ioDate, order
 * number, quantity in parentheses before the formatted amount, warehouse and an optional pickup
 * code. A shared checkbox listener copies the checked state into the item held in the box's tag.
 * The content and express areas carry the order number and the pickup code as tags for the
 * child-click listener.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.DeliveryOrderItemModel;
import com.tortarel.juhuotong.speed.R;

public class DeliveryOrderOldAdapter extends BaseQuickAdapter<DeliveryOrderItemModel, BaseViewHolder> {

    public boolean hideCheckBox;


    public DeliveryOrderOldAdapter() {
        super(R.layout.item_delivery_order_old);
    }

    /**
     * One listener serves every row, finding its item through the tag set in convert before any
     * click can happen.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CheckBox checkBox = (CheckBox) view;
            DeliveryOrderItemModel item = (DeliveryOrderItemModel)checkBox.getTag();
            item.isSelected = checkBox.isChecked();
        }
    };

    @Override
    protected void convert(BaseViewHolder helper, DeliveryOrderItemModel item) {
        CheckBox box = helper.getView(R.id.box);
        ViewUtil.setLeftBtnImg(box, 18);
        box.setChecked(item.isSelected);
        box.setTag(item);
        box.setOnClickListener(onClickListener);
        helper.setText(R.id.tv_name, item.confirmName);
        String ioDateStr = item.ioDate;
        // Keeps only the text before the first space. ioDate must not be null.
        if (ioDateStr.contains(" ")) {
            ioDateStr = item.ioDate.split(" ")[0];
        }
        helper.setText(R.id.tv_date, ioDateStr);
        helper.setText(R.id.tv_io_id, item.ioId);
        // For example, qty "3" gives "(3)" followed by the currency-formatted amount.
        helper.setText(R.id.tv_amount, "(" + item.qty + ")" + CurrencyUtil.getCurrencyFormat(item.amount));
        helper.setText(R.id.tv_wms, "(" + item.warehouse + ")");
        helper.setTag(R.id.layout_content, item.ioId);
        helper.addOnClickListener(R.id.box);
        helper.addOnClickListener(R.id.layout_content);
        helper.setText(R.id.tv_express, "取件码:" + item.pickupCode);
        helper.addOnClickListener(R.id.layout_express);
        // The express area shows only when a pickup code exists. Its text is still set, with the
        // "取件码:" prefix.
        helper.setVisible(R.id.layout_express, !StringUtil.isEmpty(item.pickupCode));
        helper.setTag(R.id.layout_express, item.pickupCode);
    }

    public void setHideCheckBox(boolean hideCheckBox) {
        this.hideCheckBox = hideCheckBox;
    }
}
