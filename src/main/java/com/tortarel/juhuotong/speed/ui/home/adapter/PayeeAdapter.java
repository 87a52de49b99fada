/*
 * Binds each UserModel to one item_payee row: the checkbox shows the user's name and is checked
 * from isSelected. Checkbox clicks are registered as child clicks, so the checked state shown
 * comes only from item.isSelected at bind time.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter;

import android.widget.CheckBox;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel;
import com.tortarel.juhuotong.speed.R;

public class PayeeAdapter extends BaseQuickAdapter<UserModel, BaseViewHolder> {

    public PayeeAdapter() {
        super(R.layout.item_payee);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserModel item) {
        helper.setText(R.id.checkbox, item.name);
        helper.addOnClickListener(R.id.checkbox);
        CheckBox checkBox = helper.getView(R.id.checkbox);
        checkBox.setChecked(item.isSelected);
    }
}
