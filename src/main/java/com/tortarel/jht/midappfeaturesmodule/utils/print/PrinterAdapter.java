/*
 * Binds each PrinterModel to a list row showing its name, a type label only for cloud printers,
 * and a radio button checked from the model's selected flag. Both the row and the radio report
 * taps to the adapter's child click listener.
 */
package com.tortarel.jht.midappfeaturesmodule.utils.print;

import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.R;
import com.tortarel.jht.midappfeaturesmodule.model.response.PrinterModel;

/**
 * 物流公司或是打印机列表适配器
 */
public class PrinterAdapter extends BaseQuickAdapter<PrinterModel, BaseViewHolder> {


    public PrinterAdapter() {
        super(R.layout.logistics_compay_item_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, PrinterModel item) {
        // Both clickable views carry the model itself as tag, which PrinterSelectorDialog reads
        // back on click instead of using the position.
        helper.setTag(R.id.content_group, item);
        helper.setTag(R.id.radio_check, item);
        helper.setText(R.id.name_tv, item.name);
        // printerType is dereferenced here, so it must be non-null for every item.
        helper.setVisible(R.id.tv_type, item.printerType.equals("cloud"));
        helper.setChecked(R.id.radio_check, item.selected);
        helper.addOnClickListener(R.id.content_group);
        helper.addOnClickListener(R.id.radio_check);
    }
}
