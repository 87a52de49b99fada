/*
 * Binds one batch row: produced date, expiration date and stock quantity. isExpired decides both
 * whether the expired suffix is appended and which of the two colors textColor returns, so the
 * suffix and the color always agree. Null or empty values show "-".
 */
package com.tortarel.juhuotong.speed.ui.goods.adapter

import android.graphics.Color
import android.widget.TextView
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodsProductionBatchModel
import com.tortarel.juhuotong.speed.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class GoodsProductionBatchDateAdapter :
    BaseQuickAdapter<GoodsProductionBatchModel.BatchModel, BaseViewHolder>(R.layout.item_goods_production_batch_date) {

    companion object {
        private const val LOW_STOCK_QTY = 10.0
    }

    override fun convert(helper: BaseViewHolder, item: GoodsProductionBatchModel.BatchModel) {
        helper.setText(R.id.tv_produced_date, item.producedDate ?: "-")

        val expirationTv = helper.getView<TextView>(R.id.tv_expiration_date)
        // This is computed before the null check, which works because isExpired returns false for
        // null or empty, so an absent date shows "-" in the normal color.
        val isExpired = isExpired(item.expirationDate)
        val expirationDate = item.expirationDate
        expirationTv.text = if (expirationDate.isNullOrEmpty()) {
            "-"
        } else {
            if (isExpired) "${expirationDate}（已过期）" else expirationDate
        }
        expirationTv.setTextColor(textColor(isExpired))

        val stockQty = item.stockQty
        val stockQtyText = if (stockQty == null) {
            "-"
        } else {
            // filterEndZero's result may be null, and that also falls back to "-".
            StringUtil.filterEndZero(stockQty) ?: "-"
        }
        helper.getView<TextView>(R.id.tv_stock_qty).text = stockQtyText
    }

    // Compares at day precision: expired only if the date is before today
    private fun isExpired(date: String?): Boolean {
        if (date.isNullOrEmpty()) return false
        return try {
            // The pattern reads only year, month and day, and today is formatted and parsed back
            // with it, so the time of day is dropped before comparing.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val expireDate = dateFormat.parse(date)
            val today = dateFormat.parse(dateFormat.format(Date()))
            expireDate != null && today != null && expireDate.before(today)
        } catch (_: Exception) {
            false
        }
    }

    private fun textColor(isWarning: Boolean): Int {
        return Color.parseColor(if (isWarning) "#FF5555" else "#262A2E")
    }
}
