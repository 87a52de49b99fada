/*
 * Shows plain strings, one per row, and reveals a delete icon while the edit flag is on. No child
 * clicks are registered here, so any tap handling for the icon must be wired by the caller.
 */
package com.tortarel.juhuotong.speed.ui.setting.adapter;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.juhuotong.speed.R;

public class GoodsSaleLimitAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private boolean isEditStatu; // 是否进入编辑模式

    public GoodsSaleLimitAdapter() {
        super(R.layout.item_goods_sale_limit);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_i_id, item);
        helper.setVisible(R.id.iv_del, isEditStatu);
    }

    /**
     * Only stores the flag; rows redraw after the caller notifies the adapter.
     */
    public void setEditStatu(boolean isEditStatu) {
        this.isEditStatu = isEditStatu;
    }
}
