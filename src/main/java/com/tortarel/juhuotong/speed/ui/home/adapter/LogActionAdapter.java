/*
 * Binds an order's action log entries, showing creator and action name on each row and the date
 * header only on entries flagged isFirst.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel;
import com.tortarel.juhuotong.speed.R;

public class LogActionAdapter extends BaseQuickAdapter<OrderDetailModel.ActionsBean, BaseViewHolder> {

    public LogActionAdapter() {
        super(R.layout.appm_item_log_action);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderDetailModel.ActionsBean item) {
        helper.setVisible(R.id.tv_date, item.isFirst);
        // created is split at fixed offsets: the first 10 characters form the date and everything
        // from index 11 the time, skipping the character at index 10; values of 10 characters or
        // fewer leave both views unset.
        if (!StringUtil.isEmpty(item.created) && item.created.length() > 10) {
            helper.setText(R.id.tv_date, item.created.substring(0, 10));
            helper.setText(R.id.tv_time, item.created.substring(11, item.created.length()));
        }
        helper.setText(R.id.tv_creater, item.creatorName);
        helper.setText(R.id.tv_action, item.name);
    }


}
