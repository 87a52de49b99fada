/*
 * Binds one stock-count (盘点) record per row of item_pandian, showing its status badge, order
 * number, optional label, date, totals, and the profit and loss columns. Each call to convert sets
 * every view from the item alone, so a recycled row keeps nothing from an earlier item.
 */
package com.tortarel.juhuotong.speed.ui.pandian

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.PandianModel
import com.tortarel.juhuotong.speed.R

class PandianAdapter : BaseQuickAdapter<PandianModel, BaseViewHolder>(R.layout.item_pandian) {
    override fun convert(helper: BaseViewHolder, item: PandianModel) {
        // The status match ignores case and shows at most one badge; a status other than these
        // three hides all of them.
        helper.setVisible(R.id.tv_confirmed, "Confirmed".equals(item.status, true))
        helper.setVisible(R.id.tv_wait_confirm, "WaitConfirm".equals(item.status, true))
        helper.setVisible(R.id.tv_cancel, "Cancelled".equals(item.status, true))
        helper.setText(R.id.tv_o_id, "单号：${item.ioId}")
        val labelTv = helper.getView<TextView>(R.id.warehouse_label_tv)
        // A null or empty label hides the view with GONE, so it takes no space in the row.
        if (item.label.isNullOrEmpty()) {
            labelTv.setNewVisibility(View.GONE)
        }else{
            labelTv.setNewVisibility(View.VISIBLE)
            labelTv.text = item.label
        }
        helper.setText(R.id.tv_date, item.ioDate)
        helper.setText(R.id.tv_qty, item.totalQty)
        helper.setText(R.id.tv_unit, "件（${item.iIdCount}款，${item.skuCount}sku）")

        // For a warehouse-type record, both the profit and loss columns show "-" in the grey
        // colour instead of their quantities.
        val isWarehouse = item.isWarehouse()

        helper.setText(
                R.id.tv_panying, if (isWarehouse) "-" else item.profitQty
        )
        // The loss is shown with its minus signs removed, so "-3" is displayed as "3"; the red
        // colour below marks it as a loss.
        helper.setText(
                R.id.tv_pankui, if (isWarehouse) "-" else item.lossQty?.replace("-", "")
        )
        helper.setText(R.id.tv_creater, "（盘点人：${item.creatorName}）")
        // Muted grey when the profit is zero or the count is a warehouse one, blue otherwise;
        // text that is not a number counts as nonzero.
        helper.setTextColor(
            R.id.tv_panying, if (isWarehouse || item.profitQty?.toDoubleOrNull() == 0.0) Color.parseColor(
                "#A7B4CC"
            )
            else Color.parseColor("#507CF7")
        )
        helper.setTextColor(
            R.id.tv_pankui, if (isWarehouse || item.lossQty?.toDoubleOrNull() == 0.0) Color.parseColor(
                "#A7B4CC"
            )
            else Color.parseColor("#FF5F5F")
        )
    }
}
