/*
 * Lists an order's payments for voiding, one row per OrderPayTypeModel showing name, amount and
 * date, with the radio reflecting isDel. Both the row and the radio carry the model as tag and are
 * registered for child clicks. Offset payments are dimmed, and for book orders so are radios whose
 * canDelete is "false".
 */
package com.tortarel.juhuotong.speed.ui.order.adapter;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType;
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderPayTypeModel;
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager;
import com.tortarel.juhuotong.speed.R;

public class OrderZuoFeiListAdapter extends BaseQuickAdapter<OrderPayTypeModel, BaseViewHolder> {
    public OrderZuoFeiListAdapter() {
        super(R.layout.order_pay_item_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderPayTypeModel item) {
        helper.setTag(R.id.content_group, item);
        helper.setTag(R.id.radio_check, item);
        helper.setText(R.id.name_tv, item.payment);
        helper.setText(R.id.price_tv, item.amount);
        helper.setText(R.id.date_tv, item.payDate);
        helper.setChecked(R.id.radio_check, item.isDel);
        helper.addOnClickListener(R.id.content_group);
        helper.addOnClickListener(R.id.radio_check);
        helper.getView(R.id.radio_check).setClickable(false);
        // Payments named "销退抵冲" are dimmed; the radio is dimmed only for book orders whose
        // canDelete equals "false", ignoring case.
        helper.setAlpha(R.id.content_group, item.payment.equals("销退抵冲") ? 0.4f : 1.0f);
        helper.setAlpha(R.id.radio_check, isBookOrder() && item.canDelete.equalsIgnoreCase("false") ? 0.4f : 1.0f);
    }

    /**
     * Reads the order type from the shared billing state instead of the row data.
     */
    private boolean isBookOrder(){
        return BillingDataManager.getInstance().orderType == OrderType.BOOK_ORDER;
    }
}
