/*
 * Lists checkout types as checkbox rows whose checked state follows each CheckOutTypeModel's
 * isChecked. It uses the same row layout and drawable setup as the brand binding adapter. Taps on
 * the checkbox reach the adapter's child-click listener, which must change isChecked itself.
 */
package com.tortarel.juhuotong.speed.ui.setting.adapter;

import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.CheckOutTypeModel;
import com.tortarel.juhuotong.speed.R;

public class BindUserBillTypeAdapter extends BaseQuickAdapter<CheckOutTypeModel, BaseViewHolder> {

    public BindUserBillTypeAdapter() {
        super(R.layout.item_bind_user_bill_type);
    }

    @Override
    protected void convert(BaseViewHolder helper, CheckOutTypeModel item) {
        // Two leading tabs keep the text clear of the left drawable.
        helper.setText(R.id.box_bill_type, "\t\t" + item.name);
        helper.setChecked(R.id.box_bill_type, item.isChecked);
        helper.addOnClickListener(R.id.box_bill_type);
        ViewUtil.setLeftBtnImg((TextView) helper.getView(R.id.box_bill_type),10,0,28,18);
    }
}
