/*
 * Lists users by name, each row with a delete icon.
 */
package com.tortarel.juhuotong.speed.ui.mine.adapter;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel;
import com.tortarel.juhuotong.speed.R;

public class UserAdapter extends BaseQuickAdapter<UserModel, BaseViewHolder> {
    public UserAdapter() {
        super(R.layout.item_user);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserModel item) {
        helper.setText(R.id.tv_name, item.name);
        // Registers the delete icon as a child click so taps on it reach whatever item-child click
        // listener is attached to this adapter.
        helper.addOnClickListener(R.id.iv_del);
    }
}
