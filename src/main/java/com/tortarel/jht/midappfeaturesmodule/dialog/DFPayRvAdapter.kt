/*
 * Binds each payment-method row of DFPay: a name label and an amount input. Edits write the typed
 * amount back into the row's PaymentModel and ask DFPay to refresh its confirm UI. Focus changes
 * record the active input in pay.mSelectEt and may prefill an empty field with the remaining
 * amount. The payload overload refreshes only the label.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog

import android.widget.TextView
import com.renmenex.thor.maxnumberet.MaxEditTextView
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.widget.myedittext.clean.MaxCleanEditText
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.R
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentModel

internal class DFPayRvAdapter(
    private val pay: DFPay,
    layoutId: Int,
    datas: ArrayList<PaymentModel>
) :
    BaseRecyclerViewAdapter<PaymentModel>(layoutId, datas) {

    override fun convert(holder: BaseViewHolder, t: PaymentModel, position: Int) {
        val titleTv = holder.getView<TextView>(R.id.name_tv)
        // The balance row shows the formatted available balance when DFPay has one; other rows
        // show their own name.
        titleTv.text = if (t.name == "余额支付") {
            if (pay.mBalance.isNullOrEmpty()) {
                "余额"
            } else {
                "余额（可用余额${pay.mBalance.formatNumberPrice()}）"
            }
        } else {
            t.name
        }
        val priceEt = holder.getView<MaxCleanEditText>(R.id.price_et)
        priceEt.setModule(
            2,
            2147483647.0,
            true
        ) {
            val newStr = priceEt.text.toString()
            // A negative total forces the entered amount to be negative as well
            if (pay.mShowPrice.contains("-") && newStr.isNotEmpty() && !newStr.contains("-")) {
                // Example: total "-30" and typed "5" turn the text into "-5" with the cursor at
                // the end; this pass stores nothing and skips changeEnsureUi.
                val sub = "-$newStr"
                priceEt.setText(sub)
                priceEt.setSelection(sub.length)
                return@setModule
            }
            // A lone minus sign is stored as an empty amount rather than as "-".
            if (newStr == "-") {
                t.amount = ""
            } else {
                t.amount = newStr
            }
            pay.changeEnsureUi()
        }
        priceEt.setOnFocusChangeListener(MaxEditTextView.FocusChangeListenerCallback { view, hasFocus ->
            // The selected field is cleared when focus is lost
            pay.mSelectEt = if (hasFocus) {
                val e = view as? MaxCleanEditText
                // If the view is not a MaxCleanEditText, this yields "null", which is not empty,
                // so no prefill happens.
                val str = e?.text.toString()
                if (str.isEmpty()) {
                    // Prefill the remaining amount when it has the same sign as the total
                    val sub = NumberUtils.sub(
                        pay.mShowPrice,
                        pay.mInputAllPriceSb.toString(),
                        pay.mFreePriceStr
                    )
                    val a = NumberUtils.compareTo(pay.mShowPrice, "0")
                    val b = NumberUtils.compareTo(sub, "0")
                    // The prefill only happens when the total and the remainder are both positive
                    // or both negative; a zero on either side skips it.
                    if ((a > 0 && b > 0 || a < 0 && b < 0) && null != e) {
                        e.setText(sub)
                    }
                }
                e
            } else {
                null
            }
        })
        // The stored amount is applied after the listeners are attached, replacing any text left
        // from a recycled row.
        priceEt.setText(t.amount)
    }

    /**
     * Partial rebind: it keeps the input and its listeners and only recomputes the label from the
     * current mBalance.
     */
    override fun convert(holder: BaseViewHolder, t: PaymentModel, payloads: MutableList<Any>) {
        super.convert(holder, t, payloads)
        val titleTv = holder.getView<TextView>(R.id.name_tv)
        titleTv.text = if (t.name == "余额支付") {
            if (pay.mBalance.isNullOrEmpty()) {
                "余额"
            } else {
                "余额（可用余额${pay.mBalance.formatNumberPrice()}）"
            }
        } else {
            t.name
        }
    }
}
