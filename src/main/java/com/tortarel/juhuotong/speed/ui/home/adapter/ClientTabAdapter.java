/*
 * Shows client labels as tabs whose icon is a delete button, or an add icon once setIsAdd(true) is
 * set before binding. onItemMove reorders the list in place for drag moves.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.goods.helper.OnItemMoveListener;
import com.tortarel.juhuotong.speed.ui.mine.bean.ClientLabelModel;

import java.util.List;

public class ClientTabAdapter extends BaseQuickAdapter<ClientLabelModel, BaseViewHolder> implements OnItemMoveListener {
    private boolean mIsAdd = false;

    public ClientTabAdapter() {
        super(R.layout.item_order_tab);
    }

    public void setIsAdd(boolean isAdd) {
        this.mIsAdd = isAdd;
    }

    @Override
    protected void convert(BaseViewHolder helper, ClientLabelModel model) {
        helper.setText(R.id.tv_item, model.name);
        helper.addOnClickListener(R.id.iv_delete);
        helper.addOnLongClickListener(R.id.tv_item);
        // The icon is replaced only in add mode; otherwise the layout's own icon stays.
        if (mIsAdd) {
            helper.setImageResource(R.id.iv_delete, R.drawable.icon_add_blue);
        }
    }

    /**
     * 交换位置
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        List<ClientLabelModel> data = getData();
        // Remove then insert shifts the items between, e.g. moving 0 to 2 in [A,B,C] gives
        // [B,C,A]; notifyItemMoved lets the RecyclerView animate only that move.
        data.add(toPosition, data.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }
}
