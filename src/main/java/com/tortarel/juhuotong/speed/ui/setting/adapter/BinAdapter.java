/*
 * Binds each BinModel to a checkbox row with a delete view, and reports taps on both through the
 * adapter's child-click listener. The model is stored as the tag of the checkbox and of the delete
 * view, so a click handler can read which bin was touched.
 */
package com.tortarel.juhuotong.speed.ui.setting.adapter;

import android.widget.CheckBox;

import com.tortarel.JustErp.lib.logic.util.ViewUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.juhuotong.speed.R;
import com.tortarel.juhuotong.speed.ui.setting.model.bean.BinModel;

public class BinAdapter extends BaseQuickAdapter<BinModel, BaseViewHolder> {

    public BinAdapter() {
        super(R.layout.item_bin);
    }

    @Override
    protected void convert(BaseViewHolder helper, BinModel item) {
        helper.setText(R.id.check_bin, item.name);
        CheckBox check_bin = helper.getView(R.id.check_bin);
        ViewUtil.setLeftBtnImg(check_bin, 18);
        // The checked state is set from the model on every bind, so a recycled row never keeps the
        // previous bin's state.
        check_bin.setChecked(item.isChecked);
        helper.addOnClickListener(R.id.check_bin);
        helper.addOnClickListener(R.id.view_delete);
        // Tags are reset on each bind, so a handler reading them gets the bin now shown in that
        // row.
        check_bin.setTag(item);
        helper.setTag(R.id.view_delete,item);
    }
}
