/*
 * Shows version message lines using two item types, 1 and 2, each with its own layout; every
 * item's data must be a String and fills the same tv_content view.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import com.tortarel.jht.basemodule.model.GroupItem;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.juhuotong.speed.R;

public class VersionMsgAdapter extends BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder> {

    public VersionMsgAdapter() {
        super(null);
        addItemType(1, R.layout.item_version_msg_0, BaseViewHolder.class);
        addItemType(2, R.layout.item_version_msg_1, BaseViewHolder.class);
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupItem item) {
        helper.setText(R.id.tv_content, (String) item.getData());
    }
}
