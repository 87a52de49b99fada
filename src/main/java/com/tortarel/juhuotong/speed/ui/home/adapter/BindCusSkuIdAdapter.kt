/*
 * Binds rows that pair a product SKU with a customer SKU id, showing either the bound id as
 * read-only text or an edit field with bind and scan controls. One shared TextWatcher copies what
 * the user types into the row item's cusEditSkuId. The focus listener attaches it only to the
 * EditText that has focus. The row position it writes to comes from that EditText's tag. The bind
 * button is dimmed to 0.4 alpha while the edited value equals the bound one.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.tortarel.JustErp.lib.logic.util.ViewUtil
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.BindCusSkuModel
import com.tortarel.juhuotong.speed.R

class BindCusSkuIdAdapter :
    BaseQuickAdapter<BindCusSkuModel, BaseViewHolder>(R.layout.item_bind_cus_sku_id) {

    override fun convert(helper: BaseViewHolder, item: BindCusSkuModel) {

        (mContext as BaseActivity).gotoShowRoundImgActUrl(item.pic, helper.getView(R.id.iv_goods), 2)
        helper.setText(R.id.tv_i_id, item.iId)
        helper.setText(R.id.tv_name, item.skuName)
        helper.setText(R.id.tv_spec, item.propertiesValue ?: "-")
        helper.setText(R.id.tv_sku_id, item.skuId)

        helper.setText(R.id.tv_cus_sku_id, item.cusSkuId ?: "")
        // When no draft exists yet, seed it from the bound id so the edit field opens on the
        // current binding; an existing draft survives rebinding.
        if (item.cusEditSkuId.isNullOrEmpty()) {
            if (!item.cusSkuId.isNullOrEmpty()) {
                item.cusEditSkuId = item.cusSkuId
            }
        }
        val edCusSkuId = helper.getView<EditText>(R.id.ed_cus_sku_id)
        // Detach first so this setText is not taken as user input and written into an item through
        // the watcher.
        edCusSkuId.removeTextChangedListener(editWatcher)
        helper.setText(R.id.ed_cus_sku_id, item.cusEditSkuId)
        // Reattach only if this recycled field still holds focus, the same rule the focus listener
        // applies.
        if (edCusSkuId.hasFocus()) edCusSkuId.addTextChangedListener(editWatcher)
        ViewUtil.setRightBtnImg(helper.getView(R.id.tv_cus_sku_id), 0, 0, 14, 14)

        // This condition and the next are exact complements, so exactly one of the two layouts is
        // visible per row.
        helper.setVisible(R.id.layout_cus_sku_id_show, !item.cusSkuId.isNullOrEmpty() && !item.isEditStatus)
        helper.setVisible(R.id.layout_cus_sku_id_handle, item.cusSkuId.isNullOrEmpty() || item.isEditStatus)

        helper.addOnClickListener(R.id.btn_bind)
        helper.addOnClickListener(R.id.tv_cus_sku_id)
        helper.addOnClickListener(R.id.iv_scan)
        helper.getView<EditText>(R.id.ed_cus_sku_id).run {
            // the row position is read back by the text watcher
            tag = helper.bindingAdapterPosition
            onFocusChangeListener = this@BindCusSkuIdAdapter.onFocusChangeListener
        }
        // For example, with draft "A1" and bound "A1" the alpha is 0.4; after typing "A12" it
        // becomes 1.
        helper.setAlpha(R.id.btn_bind, if (item.cusEditSkuId == item.cusSkuId) 0.4f else 1f)
    }

    /**
     * The last EditText that gained focus; it is not cleared when focus leaves.
     */
    private var focusEdit: EditText? = null

    // attaches the watcher only to the edit text that currently has focus
    private val onFocusChangeListener: View.OnFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
        if (hasFocus) {
            focusEdit = v as EditText
            focusEdit?.addTextChangedListener(editWatcher)
        } else {
            focusEdit?.removeTextChangedListener(editWatcher)
        }
    }

    private val editWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // Before any focus event has been seen, fall back to whichever view holds focus inside
            // the RecyclerView.
            if (focusEdit == null) {
                focusEdit = recyclerView.findFocus() as EditText?
            }
            // A missing or non-Int tag falls back to row 0.
            val position = focusEdit?.tag as? Int ?: 0
            val item = getItem(position)
            item?.cusEditSkuId = focusEdit?.text?.toString()
            // Same dimming rule as convert, except that a null draft always gives full alpha here.
            getViewByPosition(position, R.id.btn_bind).alpha =
                if (item?.cusEditSkuId != null && item.cusEditSkuId == item.cusSkuId) 0.4f else 1f
        }
    }
}
