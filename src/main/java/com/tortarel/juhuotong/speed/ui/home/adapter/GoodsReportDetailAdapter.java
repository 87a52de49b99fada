/*
 * Renders the rows of a goods report breakdown whose label and columns depend on mShowType. The
 * label is the properties value for SPEC and PURCHASE_IN, the customer name for DRP and the shop
 * name for SHOP. When isRightShow is true the label is hidden and the numeric columns are filled
 * instead. setShowType redraws at once, while setRightShow only stores the flag, which takes
 * effect on the next bind.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.graphics.Color;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.model.GoodsReportDetailShowType;

public class GoodsReportDetailAdapter extends BaseQuickAdapter<ReportModel, BaseViewHolder> {

    public GoodsReportDetailAdapter() {
        super(R.layout.item_goods_detail);
    }

    /**
     * Defaults to SPEC until setShowType is called.
     */
    private GoodsReportDetailShowType mShowType = GoodsReportDetailShowType.SPEC;

    public void setShowType(GoodsReportDetailShowType showType) {
        this.mShowType = showType;
        notifyDataSetChanged();
    }

    public boolean isRightShow = true;

    public void setRightShow(boolean rightShow) {
        this.isRightShow = rightShow;
    }

    @Override
    protected void convert(BaseViewHolder helper, ReportModel item) {
        // Rows alternate colours: even positions white, odd positions light grey.
        helper.setBackgroundColor(R.id.layout_content, Color.parseColor(helper.getAdapterPosition() % 2 == 0 ? "#ffffff" : "#f9f9f9"));
        helper.setVisible(R.id.tv_name, !isRightShow);
        switch (mShowType) {
            case SPEC:
            case PURCHASE_IN:
                helper.setText(R.id.tv_name, item.propertiesValue);
                break;
            case DRP:
                helper.setText(R.id.tv_name, item.cusName);
                break;
            case SHOP:
                helper.setText(R.id.tv_name, item.shopName);
                break;
        }


        if (isRightShow) {
            // PURCHASE_IN shows the in/out layout; every other type shows sales, returns and
            // profit, and only SPEC adds stock.
            helper.setVisible(R.id.layout_un_pruchase_item, mShowType != GoodsReportDetailShowType.PURCHASE_IN);
            helper.setVisible(R.id.layout_pruchase_item, mShowType == GoodsReportDetailShowType.PURCHASE_IN);
            helper.setVisible(R.id.tv_stock, mShowType == GoodsReportDetailShowType.SPEC);

            helper.setText(R.id.tv_sale_qty, item.saleQty);
            helper.setText(R.id.tv_sale_amount, CurrencyUtil.getAmountFormat(item.saleAmount));
            helper.setText(R.id.tv_return_qty, item.returnQty);
            helper.setText(R.id.tv_return_amount, CurrencyUtil.getAmountFormat(item.returnAmount));
            // When the user config allows cost prices, profit is shown rounded to two decimals by
            // dividing by 1; otherwise it is masked as "**".
            helper.setText(R.id.tv_profit, UserConfigManager.getIsShowCostPrice() ? CurrencyUtil.div(item.profitAmount, "1", 2) : "**");

            // Stock and in/out values are written whichever layout is visible.
            helper.setText(R.id.tv_stock, item.stockQty);
            helper.setText(R.id.tv_qty_in, item.inQty);
            helper.setText(R.id.tv_qty_out, item.outQty);
        }
    }
}
