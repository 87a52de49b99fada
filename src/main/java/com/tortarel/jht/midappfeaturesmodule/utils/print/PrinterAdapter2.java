/*
 * Binds each PrinterModel to a printer row whose content depends on whether the printer has a
 * setting with a non-empty printerId. Configured rows show the template name, copies and paper
 * size; pc printers hide the paper area entirely. The row body and the update button both report
 * taps to the adapter's child click listener.
 */
package com.tortarel.jht.midappfeaturesmodule.utils.print;

import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;
import com.tortarel.jht.midappfeaturesmodule.R;
import com.tortarel.jht.midappfeaturesmodule.model.response.PrinterModel;

/**
 * 打印机列表适配器
 */
public class PrinterAdapter2 extends BaseQuickAdapter<PrinterModel, BaseViewHolder> {


    public PrinterAdapter2() {
        super(R.layout.midm_item_printer);
    }

    @Override
    protected void convert(BaseViewHolder helper, PrinterModel item) {
        helper.setText(R.id.name_tv, item.name);
        // A setting with a non-empty printerId counts as configured: the button then reads 修改配置,
        // otherwise 去配置, and the same test controls the template row below.
        helper.setText(R.id.tv_update, (item.setting != null && !StringUtil.isEmpty(item.setting.printerId)) ? "修改配置": "去配置");
        helper.setVisible(R.id.tv_type, item.printerType.equals("cloud"));
        // The row's selected state drives its highlight, so a change to item.selected shows only
        // after the adapter is notified.
        helper.getView(R.id.layout_content).setSelected(item.selected);
        helper.addOnClickListener(R.id.layout_content);
        helper.addOnClickListener(R.id.tv_update);

        helper.setVisible(R.id.layout_model, item.setting != null && !StringUtil.isEmpty(item.setting.printerId));
        helper.setVisible(R.id.tv_zhizhang, item.setting != null && !StringUtil.isEmpty(item.setting.paperSize));
        // pc printers hide the paper row; for them the paper text below is also set to empty.
        helper.setVisible(R.id.layout_paper, !item.printerType.equals("pc"));

        //模板相关信息
        helper.setText(R.id.tv_print_type, item.setting != null ? item.setting.templateName : "");
        helper.setText(R.id.tv_copy, item.setting != null ? item.setting.copies : "");
        // Paper size text is filled only when a setting exists and the printer is not pc, matching
        // the visibility rule above.
        helper.setText(R.id.tv_zhizhang, (item.setting != null && !item.printerType.equals("pc")) ? item.setting.paperSize : "");

    }
}
