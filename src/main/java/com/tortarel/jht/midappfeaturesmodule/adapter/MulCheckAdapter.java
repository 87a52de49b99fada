/*
 * Binds each MulCheckModel to a midm_item_mul_check row, rendering its text as HTML into name_tv
 * and setting the radio_check view's checked state from its isChecked flag.
 */
package com.tortarel.jht.midappfeaturesmodule.adapter;

import android.text.Html;
import android.widget.TextView;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.R;
import com.tortarel.jht.midappfeaturesmodule.model.model.MulCheckModel;

public class MulCheckAdapter extends BaseQuickAdapter<MulCheckModel, BaseViewHolder> {

    public MulCheckAdapter() {
        super(R.layout.midm_item_mul_check);
    }

    @Override
    protected void convert(BaseViewHolder holder, MulCheckModel item) {
        TextView nameTv = holder.getView(R.id.name_tv);

        // Html.fromHtml turns markup in item.text into styled text, so tags are rendered rather
        // than shown literally.
        nameTv.setText(Html.fromHtml(item.text));

        holder.setChecked(R.id.radio_check, item.isChecked);
    }
}
