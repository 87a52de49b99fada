/*
 * Binds one cloud printer row: the name tagged with (云), plus the template, copies and paper size
 * from the optional setting, each falling back to "-". Click listeners are registered on the row
 * and its buttons, so their taps reach the adapter's child-click listener, told apart by view id.
 */
package com.tortarel.juhuotong.speed.ui.print

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.PrintSettingNewModel
import com.tortarel.jht.midappfeaturesmodule.model.response.PrinterModel
import com.tortarel.juhuotong.speed.R

class CloudPrinterAdapter : BaseQuickAdapter<PrinterModel, BaseViewHolder>(R.layout.item_cloud_printer) {

    override fun convert(helper: BaseViewHolder, item: PrinterModel) {
        val setting: PrintSettingNewModel? = item.setting
        val view = helper.getView<TextView>(R.id.tv_printer)
        // A null name shows "-"; the span helper is then given the (云) text and the grey colour.
        view.text = item.name?.plus("(云)") ?: "-"
        val color = Color.parseColor("#7C8598")
        StringUtil.setSignedTxtSpan(view, 0, color,
                0, "(云)")
        helper.setText(R.id.tv_model, setting?.templateName ?: "-")
        helper.setText(R.id.tv_copies, setting?.copies ?: "-")
        helper.setText(R.id.tv_paper_size, setting?.paperSize ?: "-")
        // The selection is shown both by the tip text and by the container's selected state.
        helper.setText(R.id.tv_selecor_tip, if (item.selected) "已选择" else "选择")
        helper.getView<View>(R.id.layout_content_cloud).isSelected = item.selected
        helper.addOnClickListener(R.id.layout_content_cloud)
        helper.addOnClickListener(R.id.btn_del)

        helper.addOnClickListener(R.id.btn_setting)
        helper.addOnClickListener(R.id.btn_space)

        helper.addOnClickListener(R.id.layout_paper)
        helper.addOnClickListener(R.id.layout_model)

        // Both the paper row and the template row are hidden when the setting is missing or its
        // paper size is null or empty.
        helper.setVisible(R.id.layout_paper, !setting?.paperSize.isNullOrEmpty())
        helper.setVisible(R.id.layout_model, !setting?.paperSize.isNullOrEmpty())
    }
}
