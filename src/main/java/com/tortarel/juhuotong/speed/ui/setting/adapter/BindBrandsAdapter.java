/*
 * Lists brands as checkbox rows whose checked state mirrors each BrandModel's isBind flag. Taps on
 * the checkbox reach the adapter's child-click listener, which must update isBind itself because
 * this class only reads it. It shares its row layout with the bill-type adapter.
 */
package com.tortarel.juhuotong.speed.ui.setting.adapter;

import android.widget.TextView;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.model.response.BrandModel;
import com.tortarel.juhuotong.speed.R;

public class BindBrandsAdapter extends BaseQuickAdapter<BrandModel, BaseViewHolder> {

    public BindBrandsAdapter() {
        super(R.layout.item_bind_user_bill_type);
    }

    @Override
    protected void convert(BaseViewHolder helper, BrandModel item) {
        // Two leading tabs push the text clear of the left drawable set below.
        helper.setText(R.id.box_bill_type, "\t\t" + item.brand);
        helper.setChecked(R.id.box_bill_type, item.isBind);
        helper.addOnClickListener(R.id.box_bill_type);
        ViewUtil.setLeftBtnImg((TextView) helper.getView(R.id.box_bill_type), 10, 0, 28, 18);
    }
}
