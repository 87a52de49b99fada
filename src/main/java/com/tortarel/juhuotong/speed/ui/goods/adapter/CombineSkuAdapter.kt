package com.tortarel.juhuotong.speed.ui.goods.adapter

import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.tortarel.JustErp.lib.utils.FloatTextWatcher
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.juhuotong.speed.R

/**
 * Quantity rows share one watcher; it is attached only to the field that has focus, so setText in
 * convert on recycled rows never writes into another row's model.
 */
class CombineSkuAdapter : BaseQuickAdapter<SkuCheckModel, BaseViewHolder>(R.layout.item_combine_sku) {
    private var mFocusEdit: EditText? = null
    private val onFocusChangeListener =
        View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // Remembers the focused field so the shared watcher knows which row's tag to
                // update.
                mFocusEdit = v as EditText
                mFocusEdit?.addTextChangedListener(watcher)
            } else {
                // Detach on blur, otherwise the watcher would keep firing for a field that no
                // longer has focus.
                mFocusEdit?.removeTextChangedListener(watcher)
            }
        }

    /**
     * Input is filtered by the parent watcher with the limits (8, 4) before qty is stored.
     */
    private val watcher: FloatTextWatcher = object : FloatTextWatcher(8, 4) {
        override fun afterTextChanged(s: Editable?) {
            super.afterTextChanged(s)
            (mFocusEdit?.tag as SkuCheckModel?)?.let { item ->
                val text = mFocusEdit?.text.toString()
                // Clearing the field stores "1", so an emptied box never leaves qty empty, though
                // the field still shows nothing.
                item.qty = if (text.isEmpty()) "1" else text
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: SkuCheckModel) {
        helper.setText(R.id.tv_i_id, item.iId ?: item.srcIId)
        helper.setText(R.id.tv_name, item.name)
        helper.setText(R.id.tv_spec, item.propertiesValue)
        helper.setText(R.id.tv_sale_price, if (UserConfigManager.getIsShowSalePrice()) item.salePrice else "***")
        helper.setText(R.id.tv_cost_price, if (UserConfigManager.getIsShowCostPrice()) item.costPrice else "***")
        (mContext as BaseActivity).gotoShowRoundImgActUrl(item.pic, helper.getView<ImageView>(R.id.iv_sku), 2)
        helper.addOnClickListener(R.id.iv_del)
        val editText = helper.getView<EditText>(R.id.ed_qty)
        // The tag binds the field to the current row's model; it is reset on every bind because
        // views are recycled, and before setText, which a focused field's watcher sees.
        editText.tag = item
        editText.setText(item.qty)
        editText.onFocusChangeListener = onFocusChangeListener

    }
}
