package com.tortarel.juhuotong.speed.ui.setting.adapter;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.juhuotong.speed.R;

public class SizeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public SizeAdapter() {
        super(R.layout.item_size);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_size, item);
        helper.addOnClickListener(R.id.btn_del);
        helper.addOnClickListener(R.id.btn_edit);
        helper.addOnClickListener(R.id.btn_copy);
        helper.addOnClickListener(R.id.tv_size);
    }

}
