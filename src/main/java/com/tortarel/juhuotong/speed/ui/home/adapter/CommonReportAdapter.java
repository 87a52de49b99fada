/*
 * Abstract base for report rows; subclasses supply the layout id. The same quantity and amount
 * views show sale, return or profit figures depending on mShowTypeEnum. That field is public and
 * set through setShowTypeEnum, and it takes effect only when rows are bound again.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.graphics.Color;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.ReportModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.home.model.report.ReportShowTypeEnum;

/**
 * 通用报表
 */
public abstract class CommonReportAdapter extends BaseQuickAdapter<ReportModel, BaseViewHolder> {
    public ReportShowTypeEnum mShowTypeEnum = ReportShowTypeEnum.SALE;
    
    public CommonReportAdapter(int layoutResId) {
        super(layoutResId);
    }

    public void setShowTypeEnum(ReportShowTypeEnum showTypeEnum) {
        this.mShowTypeEnum = showTypeEnum;
    }

    public ReportShowTypeEnum getShowTypeEnum() {
        return mShowTypeEnum;
    }

    @Override
    protected void convert(BaseViewHolder helper, ReportModel item) {
        switch (mShowTypeEnum) {
            case SALE:
                helper.setText(R.id.tv_qty, item.saleQty);
                // Dividing by "1" at scale 2 leaves the value unchanged and fixes it to two
                // decimal places.
                helper.setText(R.id.tv_amount, CurrencyUtil.div(item.saleAmount, "1", 2));
                break;
            case RETURN:
                helper.setText(R.id.tv_qty, item.returnQty);
                helper.setText(R.id.tv_amount, CurrencyUtil.div(item.returnAmount, "1", 2));
                break;
            case PROFIT:
                // Profit mode shows orderQty, and the amount is masked as "**" when the user
                // config hides cost prices.
                helper.setText(R.id.tv_qty, item.orderQty);
                helper.setText(R.id.tv_amount,
                        UserConfigManager.getIsShowCostPrice() ? CurrencyUtil.div(item.profitAmount, "1", 2) : "**");
                break;
        }
        // Even adapter positions get white, odd ones light grey.
        helper.setBackgroundColor(R.id.layout_content, Color.parseColor(helper.getAdapterPosition() % 2 == 0 ? "#ffffff" : "#f9f9f9"));
    }
}
