/*
 * Binds each order waiting for assignment to a row with status, order id, date, amount and a check
 * icon whose selected state follows isSelect. The owning dialog sets the assigned flag before
 * loading data. When the flag is set, the check icon is hidden, so rows cannot be ticked.
 */
package com.tortarel.juhuotong.speed.dialog;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.order.AssignOrderModel;
import com.tortarel.juhuotong.speed.R;

class AssignAdapter extends BaseQuickAdapter<AssignOrderModel.AssignItemModel, BaseViewHolder> {

    /**
     * Read on every bind, so changing it affects rows already shown only after a refresh.
     */
    boolean assigned;

    public AssignAdapter() {
        super(R.layout.item_assign);
    }

    public void setAssigned(boolean assigned) {
        this.assigned = assigned;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, AssignOrderModel.AssignItemModel assignItemModel) {
        baseViewHolder.setText(R.id.tv_status, assignItemModel.statusText);
        baseViewHolder.setText(R.id.tv_o_id, assignItemModel.oId);
        String orderDate = assignItemModel.orderDate;
        // A date longer than 16 characters is cut to its first 16; for example, a 19-character
        // value loses its last 3. Shorter values are shown whole.
        baseViewHolder.setText(R.id.tv_date, orderDate.length() > 16 ? orderDate.substring(0, 16) : orderDate);
        baseViewHolder.setText(R.id.tv_amount, assignItemModel.amount);
        baseViewHolder.getView(R.id.iv_check_item).setSelected(assignItemModel.isSelect);
        baseViewHolder.addOnClickListener(R.id.iv_check_item);
        baseViewHolder.setVisible(R.id.iv_check_item, !assigned);
    }
}
