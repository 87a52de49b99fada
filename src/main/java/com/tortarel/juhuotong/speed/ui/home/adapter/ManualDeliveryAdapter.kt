/*
 * Binds each order SKU row for manual delivery, showing the picture, ids, spec with a gift tag,
 * shipped and in-delivery counts, pickable stock and an editable quantity to send. The largest
 * sendable quantity is qty minus ioQty minus deliveringQty. It caps the edit box through
 * MaxQtyFilter and dims the add view when reached. Each edit box carries its item as a tag, and
 * one shared focus listener attaches one shared text watcher to the focused box, held in qtyEdit.
 * Typing then writes checkedQty back into that item and notifies onQtyChangedListener.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter

import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.tortarel.JustErp.lib.logic.util.CurrencyUtil
import com.tortarel.JustErp.lib.utils.FloatTextWatcher
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.JustErp.lib.utils.ViewUtil
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.widget.MaxQtyFilter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel.OrderSkuItem
import com.tortarel.juhuotong.speed.R

class ManualDeliveryAdapter : BaseQuickAdapter<OrderDetailModel.OrderSkuItem, BaseViewHolder>(R.layout.item_manual_delivery) {
    /**
     * Last edit box to gain focus; the text watcher reads its tag to find which item to update.
     */
    var qtyEdit: EditText? = null
    /**
     * Notified after each typed change, once the new text is already stored in the item's
     * checkedQty.
     */
    var onQtyChangedListener: OnQtyChangedListener? = null

    override fun convert(helper: BaseViewHolder?, item: OrderSkuItem?) {
        (mContext as BaseActivity).gotoShowRoundImgActUrl(
            item?.pic,
            helper!!.getView<View>(R.id.iv_goods) as ImageView,
            2
        )
        // The header layout is shown only on the row whose index is -1.
        helper.setVisible(R.id.layout_top, item != null && item.index == -1)
        helper.setText(R.id.tv_i_id, item?.iId)
        helper.setText(R.id.tv_sku_id, item?.skuId)
        helper.setText(R.id.tv_spec, item?.propertiesValue)
        helper.setText(R.id.tv_qty, item?.qty.toString())
        helper.setText(R.id.tv_stock, item?.pickAble.toString())

        val tvSpec = helper.getView<View>(R.id.tv_spec) as TextView
        // Both branches set the drawable because rows are recycled; without the else, a reused row
        // would keep the gift tag of an earlier item.
        if (item != null && item.isGift) {
            val tagGift = mContext.resources.getDrawable(R.drawable.tag_gift)
            //注意这一步 设置Drawable状态 不然图片显示不出来
            tagGift.setBounds(0, 0, ViewUtil.dip2px(mContext, 36f), ViewUtil.dip2px(mContext, 18f))
            //设置drawableRight
            tvSpec.setCompoundDrawables(null, null, tagGift, null)
        } else {
            //别忘了设置为空
            tvSpec.setCompoundDrawables(null, null, null, null)
        }

        // Shows shipped over in-delivery, e.g. ioQty 3 and deliveringQty 2 give "3/2".
        helper.setText(R.id.tv_sented_qty, item?.ioQty.toString() + "/" + item?.deliveringQty)
        helper.getView<View>(R.id.ed_sent_qty).tag = item
        helper.setText(R.id.ed_sent_qty, item?.checkedQty.toString())
        helper.setText(R.id.tv_bin, item?.bin)
        // Stock turns red only when pickAble is negative.
        helper.setTextColor(
            R.id.tv_stock,
            if (item!!.pickAble < 0) Color.parseColor("#FF5F5F") else Color.parseColor("#262A2E")
        )
        // Grey when checkedQty parses to 0, blue otherwise; the text watcher repeats this rule so
        // the color follows typing.
        helper.setTextColor(
            R.id.ed_sent_qty,
            if (StringUtil.toInt(item.checkedQty) == 0) Color.parseColor("#A7B4CC") else Color.parseColor(
                "#507CF7"
            )
        )
        helper.addOnClickListener(R.id.view_del)
        helper.addOnClickListener(R.id.view_add)
        val canSentQty = getMaxCanSentQty(item)
        helper.setAlpha(
            R.id.view_del,
            if (StringUtil.toInt(item?.checkedQty) == 0) 0.4f else 1.0f
        ) //减少当前数量为0时控件透明化
        helper.setAlpha(
            R.id.view_add,
            if (StringUtil.toInt(item?.checkedQty) == canSentQty) 0.4f else 1.0f
        ) //增加当前数量==最大可加数量时控件透明化

        val edSentQty = helper.getView<View>(R.id.ed_sent_qty) as EditText
        edSentQty.setTag(item)
        // Recycled views keep the listener, so it is set only once per edit box.
        if (edSentQty.onFocusChangeListener == null) {
            edSentQty.onFocusChangeListener = mFocusChangeListener
        }
        // Filters are replaced on every bind so the cap always matches the current item's
        // remaining quantity.
        edSentQty.filters = arrayOf<InputFilter>(MaxQtyFilter(
            edSentQty,
            canSentQty,
            helper.getView<View>(R.id.view_add),
            object : MaxQtyFilter.OnOverQtyLister {
                override fun onOver(`object`: Any, editText: EditText) {
                    ToastUtil.getInstance().showToast("超出发货数量")
                }

                // isJustQty means the value equals the cap, which dims the add view passed in as
                // the object.
                override fun onSuccess(`object`: Any, isJustQty: Boolean) {
                    (`object` as View).alpha = if (isJustQty) 0.4f else 1.0f
                }
            }
        ))
        // Only with decimal order quantities does the row show total usage, perUnit times qty
        // (e.g. 0.5 and 4 give 2), or "-" when perUnit is missing.
        if (UserConfigManager.getIsUseOrderQtyDecimal()) {
            helper.setVisible(R.id.tv_total_unit, true)
            helper.setText(
                R.id.tv_total_unit, "(总用量:" + (if (item.perUnit == null) "-" else
                    CurrencyUtil.multiplyBigDecimal(
                        item.perUnit, item.qty.toString())) + ")"
            )
        }
    }

    /**
     * Remaining sendable quantity, e.g. qty 10, ioQty 3 and deliveringQty 2 leave 5.
     */
    private fun getMaxCanSentQty(item: OrderSkuItem?): Int {
        return (if (item != null) item.qty - item.ioQty else 0) - item?.deliveringQty!!
    }

    // Attaches the quantity watcher only to the edit box that currently has focus
    private val mFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
        if (hasFocus) {
            // Attaching on focus means only the box being edited has the shared watcher.
            qtyEdit = view as EditText
            if (qtyEdit != null) {
                qtyEdit!!.addTextChangedListener(mTextWatcher)
            }
        } else {
            // Detaching on focus loss stops the shared watcher from firing for a box the user has
            // left.
            if (qtyEdit != null) {
                if (qtyEdit != null) {
                    qtyEdit!!.removeTextChangedListener(mTextWatcher)
                }
            }
        }
    }

    /**
     * One watcher is shared by all rows; it acts on whichever box qtyEdit holds.
     */
    private var mTextWatcher: FloatTextWatcher = object : FloatTextWatcher(8, 4) {
        override fun afterTextChanged(s: Editable) {
            super.afterTextChanged(s)
            if (qtyEdit != null) {
                val skuItem = qtyEdit!!.tag as OrderSkuItem
                // The raw text is stored before notifying, so the listener sees the new value.
                skuItem.checkedQty = qtyEdit!!.text.toString()
                if (onQtyChangedListener != null) {
                    onQtyChangedListener!!.onQtyChanged()
                }
                if (qtyEdit != null) {
                    qtyEdit!!.setTextColor(
                        if (StringUtil.toInt(skuItem.checkedQty) == 0) Color.parseColor("#A7B4CC") else Color.parseColor(
                            "#507CF7"
                        )
                    )
                }
            }
        }
    }

    interface OnQtyChangedListener {
        fun onQtyChanged()
    }
}
