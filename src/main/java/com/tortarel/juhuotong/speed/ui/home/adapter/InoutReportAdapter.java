/*
 * Binds an in/out report as a flat list of three row kinds: goods headers (type 0), their SKU rows
 * (type 1) and customer rows (type 2), each with its own layout. Every item wraps an
 * InoutGoodsModel. Flags set before binding decide whether customer counts and return figures
 * appear and whether lack quantity is forced to 0. Each row kind registers a click on its
 * container for the host to handle.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.graphics.Color;
import android.widget.ImageView;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.InoutGoodsModel;
import com.tortarel.juhuotong.speed.R;

public class InoutReportAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * Hides the customer-count column on goods and SKU rows.
     */
    private boolean hideDrpQty = false;
    /**
     * When true, lack quantity shows as 0 and customer rows may show return figures.
     */
    private boolean isIoDateSort;
    public boolean hideReturnMsg = false;

    public InoutReportAdapter() {
        // Starts without data; items are supplied later. Types 0, 1 and 2 map to goods, SKU and
        // customer layouts.
        super(null);
        addItemType(0, R.layout.item_inout_report_goods);
        addItemType(1, R.layout.item_inout_report_sku);
        addItemType(2, R.layout.item_inout_report_drp);
    }

    public void setHideDrpQty(boolean hideDrpQty) {
        this.hideDrpQty = hideDrpQty;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {

        // Every item type carries an InoutGoodsModel as its data; any other payload fails the
        // cast.
        InoutGoodsModel itemData = (InoutGoodsModel) item.getData();

        if (item.getItemType() == 0) {
            ((BaseActivity) mContext).gotoShowImgActUrl(itemData.pic, (ImageView) helper.getView(R.id.iv_goods));
            helper.addOnClickListener(R.id.layout_item);
            // Goods rows must be GroupItem; their group position, not the adapter position, drives
            // the white/grey alternation, so stripes follow goods rather than every list row.
            GroupItem itemG = (GroupItem) item;
            helper.getView(R.id.layout_item).setBackgroundColor(itemG.position % 2 == 0 ? Color.parseColor("#ffffff") : Color.parseColor("#F2F3F6"));
            helper.setText(R.id.tv_i_id, "款号:" + itemData.iId);
            helper.setText(R.id.tv_drp_co_id_qty, itemData.cusIdQty);
            helper.setText(R.id.tv_stock_qty, CurrencyUtil.getScaleQty(itemData.stockQty));
            helper.setVisible(R.id.tv_drp_co_id_qty, !hideDrpQty);
        } else if (item.getItemType() == 1) {
            helper.addOnClickListener(R.id.layout_sku);
            helper.setText(R.id.tv_drp_co_id_qty, itemData.cusIdQty);
            helper.setVisible(R.id.tv_drp_co_id_qty, !hideDrpQty);
            helper.setText(R.id.tv_stock_qty, CurrencyUtil.getScaleQty(itemData.stockQty));
            helper.setText(R.id.tv_spec, itemData.propertiesValue);
        } else if (item.getItemType() == 2) {
            helper.addOnClickListener(R.id.layout_drp);
            helper.setText(R.id.tv_drp_name, itemData.cusName);
            helper.setText(R.id.tv_return_qty, itemData.returnQty);
            helper.setText(R.id.tv_return_amount, itemData.returnAmount);
            // Customer rows alternate by adapter position instead.
            helper.getView(R.id.layout_drp).setBackgroundColor(helper.getAdapterPosition() % 2 == 0 ? Color.parseColor("#ffffff") : Color.parseColor("#F2F3F6"));

            // Return quantity and amount show only in date-sorted mode with hideReturnMsg false.
            helper.setVisible(R.id.tv_return_qty, isIoDateSort && !hideReturnMsg);
            helper.setVisible(R.id.tv_return_amount, isIoDateSort && !hideReturnMsg);
        }

        // Set for all three types, so each layout must contain tv_lack_qty and tv_out_qty.
        helper.setText(R.id.tv_lack_qty, isIoDateSort ? "0" : itemData.lackQty);
        helper.setText(R.id.tv_out_qty, itemData.outQty);
    }

    /**
     * Only stored; rows pick it up on the next refresh.
     */
    public void setIoDateSort(boolean isIoDateSort) {
        this.isIoDateSort = isIoDateSort;
    }
}
