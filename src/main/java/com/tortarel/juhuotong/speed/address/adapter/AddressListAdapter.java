/*
 * Binds each address record to one row of the address list: contact name, one phone number, a
 * single joined address string and a default-address toggle. The record is stored as the row's tag
 * so click handlers can read it back. Clicks on the row, the default toggle, delete and edit are
 * all passed out through child-click listeners.
 */
package com.tortarel.juhuotong.speed.address.adapter;

import android.text.TextUtils;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.AddressModel;
import com.tortarel.juhuotong.speed.R;

public class AddressListAdapter extends BaseQuickAdapter<AddressModel, BaseViewHolder> {

    public AddressListAdapter() {
        super(R.layout.address_item_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, AddressModel item) {


        helper.setTag(R.id.content_group, item);

        helper.setText(R.id.name_tv, item.contact);

        // The mobile number is shown whenever it is non-empty; the landline phone appears only
        // when mobile is null or empty.
        helper.setText(R.id.phone_tv, TextUtils.isEmpty(item.mobile)?item.phone:item.mobile);

        // Parts are joined with no separator, and a null or empty part becomes "", so a missing
        // district simply drops out of the string.
        String address = (StringUtil.isEmpty(item.state)? "" :item.state) +
                (StringUtil.isEmpty(item.city)? "" :item.city)+
                (StringUtil.isEmpty(item.district)? "" :item.district)+
                (StringUtil.isEmpty(item.address)? "" :item.address);

        helper.setText(R.id.address_tv,address);

        helper.setText(R.id.default_tv, item.isDefault ? "已设为默认" : "设为默认");

        // The selected state drives the toggle's look and always agrees with the label chosen just
        // above.
        helper.getView(R.id.default_ll).setSelected(item.isDefault);

        helper.addOnClickListener(R.id.content_group);
        helper.addOnClickListener(R.id.default_ll);
        helper.addOnClickListener(R.id.del_tv);
        helper.addOnClickListener(R.id.edit);
    }
}
