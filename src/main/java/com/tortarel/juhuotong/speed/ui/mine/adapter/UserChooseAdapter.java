/*
 * Lists users with their role name in brackets and a check icon that mirrors each model's
 * isSelected flag.
 */
package com.tortarel.juhuotong.speed.ui.mine.adapter;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel;
import com.tortarel.juhuotong.speed.R;

public class UserChooseAdapter extends BaseQuickAdapter<UserModel, BaseViewHolder> {
    public UserChooseAdapter() {
        super(R.layout.item_user_set);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserModel item) {
        helper.setText(R.id.tv_name, item.name);
        helper.setText(R.id.tv_roles, "(" + item.roleName + ")");
        // The check state is redrawn from the model on every bind, so a changed isSelected shows
        // only once the row is rebound.
        helper.getView(R.id.iv_check).setSelected(item.isSelected);
    }
}
