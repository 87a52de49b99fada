/*
 * Binds hang records to item_transfer_hang rows, showing time, operator, quantity, remark and two
 * warehouse names. Two public flags, read on each bind, decide whether the bottom area and the
 * delete button appear. The warehouse names are sized in a task posted to the name view, so the
 * view is tagged with its item first, and a late result is only applied if the row still holds
 * that same item.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter

import android.text.TextPaint
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.ScreenUtils
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.order.HangListItemModel
import com.tortarel.juhuotong.speed.R
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class TransferHangAdapter :
    BaseQuickAdapter<HangListItemModel, BaseViewHolder>(R.layout.item_transfer_hang) {
    /**
     * When true, the delete button is hidden in every row. Rows pick up a change only when they
     * are bound again.
     */
    var isCancelStatus = false
    /**
     * Controls whether layout_bottom is shown, and, like isCancelStatus, only takes effect on the
     * next bind.
     */
    var showBottom = true
    override fun convert(helper: BaseViewHolder, item: HangListItemModel) {
        // Shows operated followed by hangId in brackets, so a hangId of 12 reads as
        // "<operated>(12)".
        helper.setText(R.id.time_tv, "${item.operated}(${item.hangId})")
        helper.setText(R.id.name_tv, item.operatorName)
        helper.setText(R.id.tv_qty, item.qty)
        setTvTextStyle(helper, item)
        // Both buttons go to the adapter's child-click handling, so this class does not decide
        // what they do.
        helper.addOnClickListener(R.id.btn_log, R.id.btn_del)
        helper.setVisible(R.id.layout_bottom, showBottom)
        helper.setVisible(R.id.btn_del, !isCancelStatus)
        helper.setText(R.id.tv_remark, item.remark)
        // An empty remark hides its view rather than showing a blank line.
        helper.setVisible(R.id.tv_remark, StringUtil.isNotEmpty(item.remark))
    }

    private fun setTvTextStyle(holder: BaseViewHolder, t: HangListItemModel) {
        val mWarehouseTv =
            holder.getView<TextView>(R.id.one_warehouse_tv)
        val mInWarehouseTv =
            holder.getView<TextView>(R.id.two_warehouse_tv)
        // Measuring and the layout changes run on the main thread, and the names are written back
        // once the pair arrives.
        mWarehouseTv.setTag(R.id.one_warehouse_tv, t)
        // One emission is moved onto the view's own post queue, which runs the measuring on the UI
        // thread. The later cast needs the adapter's context to be a BaseActivity.
        Observable.just("")
            .observeOn(Schedulers.from { mWarehouseTv.post(it) })
            .map {
                // Width available to both warehouse names
                val maxWidth = ScreenUtils.getScreenWidth() - 92.dp2px()
                // Both names are measured with the first view's paint.
                val textPaint: TextPaint = mWarehouseTv.paint
                // A missing name is shown and measured as "-".
                val tplStr = t.wmsCoName ?: "-"
                val payTpl = t.inWmsCoName ?: "-"
                // If both names together fit, for example 300 + 400 < 804, both views wrap their
                // text.
                if (textPaint.measureText(tplStr + payTpl) < maxWidth) {
                    mWarehouseTv.layoutParams.run {
                        (this as LinearLayout.LayoutParams).weight = 0f
                        width = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                    mInWarehouseTv.layoutParams.run {
                        (this as LinearLayout.LayoutParams).weight = 0f
                        width = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                } else if (textPaint.measureText(tplStr) < maxWidth / 2) {
                    mWarehouseTv.layoutParams.run {
                        (this as LinearLayout.LayoutParams).weight = 0f
                        width = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                    mInWarehouseTv.layoutParams.run {
                        (this as LinearLayout.LayoutParams).weight = 0f
                        width = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                } else if (textPaint.measureText(payTpl) < maxWidth / 2) {
                    mWarehouseTv.layoutParams.run {
                        (this as LinearLayout.LayoutParams).weight = 1f
                        width = 0
                    }
                    mInWarehouseTv.layoutParams.run {
                        (this as LinearLayout.LayoutParams).weight = 0f
                        width = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                } else {
                    mWarehouseTv.layoutParams.run {
                        (this as LinearLayout.LayoutParams).weight = 1f
                        width = 0
                    }
                    mInWarehouseTv.layoutParams.run {
                        (this as LinearLayout.LayoutParams).weight = 1f
                        width = 0
                    }
                }
                Pair(tplStr, payTpl)
            }.autoDispose2MainE(mContext as BaseActivity)
            .subscribe {
                // Drops a result whose item is no longer the one bound to this row.
                if (mWarehouseTv.getTag(R.id.one_warehouse_tv) !== t) return@subscribe
                mWarehouseTv.text = it.first
                mInWarehouseTv.text = it.second
                // The layout params were changed in place, so a new layout pass is needed for them
                // to apply.
                mWarehouseTv.requestLayout()
            }
    }
}
