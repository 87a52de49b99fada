/*
 * Shows order tabs from OrderTabModel labels and reorders them on drag; in add mode the trailing
 * icon is switched to an add icon.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderTabModel;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.goods.helper.OnItemMoveListener;

import java.util.List;

public class OrderTabAdapter extends BaseQuickAdapter<OrderTabModel, BaseViewHolder> implements OnItemMoveListener {

    private boolean mIsAdd;

    public OrderTabAdapter() {
        super(R.layout.item_order_tab);
        mIsAdd = false;
    }

    public void setIsAdd(boolean isAdd) {
        mIsAdd = isAdd;
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderTabModel item) {
        helper.setText(R.id.tv_item, item.labels);
        helper.addOnClickListener(R.id.iv_delete);
        // The icon is replaced only when mIsAdd is set, and setIsAdd does not notify, so a refresh
        // is needed after changing it.
        if (mIsAdd) {
            helper.setImageResource(R.id.iv_delete, R.drawable.icon_add_blue);
        }
    }

    @Override
    public void onItemMove(int srcPosition, int targetPosition) {
        final List<OrderTabModel> data = getData();
        // The adapter's own data list is changed before notifyItemMoved, so rows and data agree,
        // e.g. [A,B,C] moved 2→0 gives [C,A,B].
        OrderTabModel targetItem = data.remove(srcPosition);
        data.add(targetPosition, targetItem);
        notifyItemMoved(srcPosition, targetPosition);
    }
}
