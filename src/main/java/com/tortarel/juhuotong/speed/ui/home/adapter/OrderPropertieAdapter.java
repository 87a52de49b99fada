/*
 * Shows order labels as a flat list, with each row's delete icon visible only in edit mode, and
 * reorders them in place when drag callbacks arrive through onItemMove.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderPropertieModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.goods.helper.OnItemMoveListener;

import java.util.List;

public class OrderPropertieAdapter extends BaseQuickAdapter<OrderPropertieModel, BaseViewHolder> implements OnItemMoveListener {

    private boolean isCanSelect;
    private boolean isEdit;

    public OrderPropertieAdapter() {
        super(R.layout.item_order_properties);
    }

    public void setEditStatus(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public void setCanSelect(boolean isCanSelect) {
        this.isCanSelect = isCanSelect;
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderPropertieModel item) {
        helper.setText(R.id.cb_item, item.labels);
        helper.addOnClickListener(R.id.iv_delete);
        helper.addOnClickListener(R.id.order_label_view);
        // Edit mode is read on each bind and setEditStatus does not notify, so the caller
        // refreshes after toggling it.
        helper.setVisible(R.id.iv_delete, isEdit);
    }

    @Override
    public void onItemMove(int srcPosition, int targetPosition) {
        final List<OrderPropertieModel> data = getData();
        // Removing and then inserting at the target shifts the items in between, e.g. [A,B,C]
        // moved 0→2 gives [B,C,A]; notifyItemMoved then moves the rows without rebinding them.
        OrderPropertieModel targetItem = data.remove(srcPosition);
        data.add(targetPosition, targetItem);
        notifyItemMoved(srcPosition, targetPosition);
    }
}
