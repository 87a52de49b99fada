/*
 * Shows each settlement in a list row with its number, creator, date, status text and
 * currency-formatted amount receivable.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount.SettlementModel;
import com.tortarel.juhuotong.speed.R;

/**
 * 描    述：结算单适配器
 */
public class SettlementAdapter extends BaseQuickAdapter<SettlementModel, BaseViewHolder> {

    public SettlementAdapter() {
        super(R.layout.item_settlement);
    }

    @Override
    protected void convert(BaseViewHolder helper, SettlementModel item) {
        helper.setText(R.id.tv_id, item.getOId());//结算单号
        helper.setText(R.id.tv_name, item.getCreatorName());//创建人
        helper.setText(R.id.tv_date, item.getOrderDate());//结算日期
        helper.setText(R.id.tv_status, item.getStatusText());//结算状态
        helper.setText(R.id.tv_ar, CurrencyUtil.getCurrencyFormat(item.getWaitAmount()));//应收
        // The check icon's selected state mirrors the model's checked flag; toggling it means
        // updating the model and rebinding the row.
        helper.getView(R.id.iv_check).setSelected(item.isChecked());//选择状态
    }
}
