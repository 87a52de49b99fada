/*
 * Binds one card per stock in or out record, showing the counterpart, paid and outstanding
 * amounts, record number, creator, remark, date, warehouse, goods codes, total quantity and a
 * status badge. inOutEnum selects in-bound or return wording. itemStatus, set through
 * setItemStatus, shows the check icons and decides which status gets the checkbox drawable. Each
 * card's selected state comes from the record itself.
 */
package com.tortarel.juhuotong.speed.ui.purchaseOrder.adapter;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.model.TextMoreStyle;
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils;
import com.tortarel.jht.basemodule.utils.kotlin.StringEKt;
import com.tortarel.jht.basemodule.utils.kotlin.TextViewEKt;
import com.tortarel.jht.basemodule.utils.kotlin.ViewEKt;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.InOutEnum;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.config.PurchaseOrderSearchInoutModel;
import com.tortarel.juhuotong.speed.R;

public class RukuListAdapter extends BaseQuickAdapter<PurchaseOrderSearchInoutModel, BaseViewHolder> {

    //入库/出库
    private InOutEnum inOutEnum;

    //状态 0.无 1待确认 2已确认
    private int itemStatus = 0;


    public RukuListAdapter() {
        super(R.layout.item_ruku);
    }


    @Override
    protected void convert(BaseViewHolder helper, PurchaseOrderSearchInoutModel item) {
        boolean showCostPrice = UserConfigManager.getIsShowCostPrice();
        boolean isInputType = inOutEnum == InOutEnum.IN;

        helper.setText(R.id.tv_supplier, TextUtils.isEmpty(item.getReceiverNameEn()) ? "--" : item.getReceiverNameEn());
        // The paid amount is masked as "***" when cost prices are hidden.
        helper.setText(R.id.tv_price, showCostPrice ? StringEKt.formatNumberPrice(item.getPayAmount()) : "***");


        TextView view = helper.getView(R.id.tv_wait_price);
        // A waitpay equal to "0" shows a single grey settled label. Otherwise two styled pieces
        // are shown: a red in/return prefix and the bold amount, which is masked when cost prices
        // are hidden.
        if (NumberUtils.compareTo("0", item.getWaitpay()) == 0) {
            TextViewEKt.setMoreStyle(view, TextMoreStyle.builder("(已结清)")
                    .setTextColor(helper.itemView.getResources().getColor(R.color.basic_one))
                    .setTextStyle(Typeface.NORMAL)
                    .build());
        } else {
            TextViewEKt.setMoreStyle(view,
                    TextMoreStyle.builder(isInputType ? "待付" : "待退")
                            .setTextColor(helper.itemView.getResources().getColor(R.color.accent_red))
                            .setTextStyle(Typeface.NORMAL)
                            .build(),
                    TextMoreStyle.builder(showCostPrice ? StringEKt.formatNumberPrice(item.getWaitpay()) : "***")
                            .setTextColor(helper.itemView.getResources().getColor(R.color.accent_red))
                            .setTextStyle(Typeface.BOLD)
                            .build()
            );
        }


        helper.setText(R.id.tv_num, item.getIoId());
        helper.setText(R.id.name_view, "（" + item.getCreatorName() + "）");
        helper.setText(R.id.tv_remark, item.getRemark());
        // The remark row is hidden when the remark is empty.
        helper.setVisible(R.id.layout_remark, StringUtil.isNotEmpty(item.getRemark()));
        helper.setText(R.id.tv_date, item.getIoDate());
        TextView warehouse = helper.getView(R.id.warehouse);
        // The warehouse line is GONE when empty, and otherwise is shown with a warehouse label in
        // front.
        if (TextUtils.isEmpty(item.getWarehouse())) {
            ViewEKt.setNewVisibility(warehouse, View.GONE);
        } else {
            ViewEKt.setNewVisibility(warehouse, View.VISIBLE);
            warehouse.setText("仓库：" + item.getWarehouse());
        }

        String iIds = item.getIIds();
        // Comma-separated goods codes are joined with the Chinese enumeration comma, and an empty
        // value shows "--".
        helper.setText(R.id.i_id_tv, TextUtils.isEmpty(iIds) ? "--" : iIds.replace(",", "、"));
        helper.setText(R.id.number_tv, StringEKt.formatNumber(item.getSumQty()));
        TextView statusView = helper.getView(R.id.tv_statu);
        // Status is compared in lower case, so "WaitConfirm" also matches. Any other value leaves
        // the badge styled and worded as the recycled view last had it.
        switch (item.getStatus().toLowerCase()) {
            case "confirmed":
                statusView.setBackgroundResource(R.drawable.bg_status_green);
                statusView.setTextColor(mContext.getResources().getColor(R.color.accent_green));
                statusView.setText(isInputType ? "已入库" : "已退货");
                break;
            case "waitconfirm":
                statusView.setBackgroundResource(R.drawable.bg_status_red);
                statusView.setTextColor(mContext.getResources().getColor(R.color.accent_red));
                statusView.setText(isInputType ? "待入库" : "待退货");
                break;
            case "cancelled":
                statusView.setBackgroundResource(R.drawable.bg_status_default);
                statusView.setTextColor(mContext.getResources().getColor(R.color.basic_one));
                statusView.setText("已作废");
                break;
        }

        ImageView ivCheck = helper.getView(R.id.iv_check);
        ivCheck.setVisibility(itemStatus != 0 ? View.VISIBLE : View.GONE);

        // In mode 1 only waiting records get the checkbox drawable, and in mode 2 only confirmed
        // records; every other record shows the plain circle. For example, a confirmed record in
        // mode 1 shows the circle even when selected.
        boolean isChecked = false;
        if (itemStatus == 1) {
            isChecked = item.getStatus().equalsIgnoreCase("waitconfirm");
        } else if (itemStatus == 2) {
            isChecked = item.getStatus().equalsIgnoreCase("confirmed");
        }
        ivCheck.setImageResource(isChecked ? R.drawable.selector_checkbox_blue : R.drawable.icon_circle_unselect);
        ivCheck.setSelected(item.getSelected());


    }

    /**
     * This setter does not redraw, so it should be set before data is shown.
     */
    public void setInOutEnum(InOutEnum inOutEnum) {
        this.inOutEnum = inOutEnum;
    }

    /**
     * Every card is redrawn because each card's check icon depends on this mode.
     */
    public void setItemStatus(int itemStatus) {
        this.itemStatus = itemStatus;
        notifyDataSetChanged();
    }

    public int getItemStatus() {
        return itemStatus;
    }
}
