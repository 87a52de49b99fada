/*
 * Lists print templates by name and routes taps on the whole content area through the adapter's
 * child-click listener, so handlers identify a template by the clicked position in the data list.
 */
package com.tortarel.juhuotong.speed.ui.setting.adapter;

import android.content.Context;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTemplateModel;
import com.tortarel.juhuotong.speed.R;

public class PrintListAdapter extends BaseQuickAdapter<PrintTemplateModel, BaseViewHolder> {

    public PrintListAdapter(Context context) {
        super(R.layout.item_printmachine);
    }

    @Override
    protected void convert(BaseViewHolder helper, PrintTemplateModel item) {
        helper.setText(R.id.tv_name, item.name);
        helper.addOnClickListener(R.id.layout_content);
    }
}
