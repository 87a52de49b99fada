/*
 * Binds each payment-method row of the DFPayAll dialog. Each row gets an icon picked by name
 * prefix, a name label that shows the available balance for the balance method, and an amount
 * field whose edits are written back into the row's PaymentModel, followed by
 * payAll.changeEnsureUi(). The adapter shares state with DFPayAll: mShowList, mBalance, mShowPrice
 * and mFreePriceStr, plus mSelectEt, which the focus listener keeps pointing at the focused field.
 * When an empty field gains focus, autoDoInputAmount fills in the amount still due before the
 * keyboard is shown.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog

import android.widget.ImageView
import android.widget.TextView
import com.renmenex.thor.maxnumberet.MaxEditTextView
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.widget.myedittext.clean.MaxCleanEditText
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.R
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentModel

class PaymentAdapter(
    private val payAll: DFPayAll,
    layoutId: Int,
    list: ArrayList<PaymentModel>
) : BaseRecyclerViewAdapter<PaymentModel>(layoutId, list) {

    override fun convert(holder: BaseViewHolder, t: PaymentModel, position: Int) {
        val iv = holder.getView(R.id.show_iv) as ImageView

        // Only the prefix of the name is tested, and any name matching none of the three prefixes
        // gets the wallet icon.
        val resid = if (t.name.startsWith("微信")) {
            R.drawable.icon_wechat_pay
        } else if (t.name.startsWith("支付宝")) {
            R.drawable.ic_zfb_pay
        } else if (t.name.startsWith("银行卡")) {
            R.drawable.ic_bank_card_fill
        } else {
            R.drawable.ic_wallet_3_fill
        }

        iv.setImageResource(resid)

        val nameTv = holder.getView(R.id.name_tv) as TextView
        // For the balance method the label includes the formatted balance; a null or empty
        // mBalance gives the bare label with no amount.
        nameTv.text = if (payAll.getIsPayBalance(t)) {
            if (payAll.mBalance == null || payAll.mBalance!!.isEmpty()) {
                "余额"
            } else {
                "余额（可用余额${payAll.mBalance.formatNumberPrice()}）"
            }
        } else {
            t.name
        }

        val priceEt = holder.getView(R.id.price_et) as MaxCleanEditText
        priceEt.setIconClick {
            priceEt.requestFocus()
            priceEt.setText("")
            priceEt.setSelection(0)
            true
        }
        // In refund mode (getIsF), non-empty input without a minus sign is rewritten with a
        // leading "-" and the callback returns without storing, so an amount is only stored from
        // text that already carries the sign.
        priceEt.setModule(2, 2147483647.0, true) {
            val change = priceEt.text.toString()

            // 退款时金额强制为负数
            if (payAll.getIsF() && change.isNotEmpty() && !change.contains("-")) {
                val pricestr = "-$change"
                priceEt.setText(pricestr)
                priceEt.setSelection(pricestr.length)
                return@setModule
            }

            // A lone "-" is stored as empty, so a half-typed negative number never counts as an
            // amount.
            t.amount = if (change == "-") "" else change
            payAll.changeEnsureUi()


        }
        priceEt.onFocusChangeListener =
            MaxEditTextView.FocusChangeListenerCallback { view, isfocus ->
                var et: MaxCleanEditText? = null

                if (isfocus) {
                    et = view as MaxCleanEditText?

                    if (et != null) {
                        // The row is looked up in payAll.mShowList by the holder's current
                        // position, which assumes the adapter list and mShowList line up index by
                        // index.
                        val model = holder.absoluteAdapterPosition.let { it1 ->
                            payAll.mShowList[it1]
                        }

                        // Existing amounts are never overwritten; only an empty field is
                        // auto-filled and gets the keyboard.
                        if (model.amount.isNullOrEmpty()) {
                            autoDoInputAmount(model, et)
                            payAll.showKeyboard(et)
                        }
                    }
                }

                // On focus loss et stays null, so mSelectEt is cleared rather than left pointing
                // at this field.
                payAll.mSelectEt = et

                Unit
            }
        priceEt.setText(t.amount)
    }

    /**
     * A payload rebind refreshes only the name label and leaves the amount field and its listeners
     * as they were bound.
     */
    override fun convert(holder: BaseViewHolder, t: PaymentModel, payloads: MutableList<Any>) {
        super.convert(holder, t, payloads)

        val nameTv = holder.getView(R.id.name_tv) as TextView
        nameTv.text = if (payAll.getIsPayBalance(t)) {
            if (payAll.mBalance == null || payAll.mBalance!!.isEmpty()) {
                "余额"
            } else {
                "余额（可用余额${payAll.mBalance.formatNumberPrice()}）"
            }
        } else {
            t.name
        }

    }

    /**
     * 自动填入剩余待支付金额
     */
    private fun autoDoInputAmount(eModel: PaymentModel, et: MaxCleanEditText) {
        // Amount due is mShowPrice minus mFreePriceStr; when that is zero there is nothing to
        // fill.
        var priceStr = NumberUtils.sub(payAll.mShowPrice, payAll.mFreePriceStr)

        if (NumberUtils.compareTo(priceStr, "0") == 0) {
            return
        }

        var payedPrice = StringBuilder("0")

        // Sums every non-empty amount in mShowList; the focused row is empty at this point, so it
        // adds nothing.
        for (model in payAll.mShowList) {
            if (model.amount.isNullOrEmpty()) {
                continue
            }

            val result = NumberUtils.add(payedPrice.toString(), model.amount)

            payedPrice.clear()

            payedPrice.append(result)

        }

        val isF = payAll.getIsF()

        // Refunds are compared by magnitude: showPrice "-100", free "0" and paid "-30" become 100
        // against 30, so 70 is filled and the text callback then prefixes the minus sign.
        if (isF) {
            priceStr = NumberUtils.abs(priceStr)
            val absPayed = NumberUtils.abs(payedPrice.toString())
            payedPrice.clear()
            payedPrice.append(absPayed)
        }

        // If the other rows already cover the amount due, the field is left empty.
        if (NumberUtils.compareTo(priceStr, payedPrice.toString()) > 0) {

            val subPrice = NumberUtils.sub(priceStr, payedPrice.toString())

            // Outside refunds, the balance row is capped at mBalance: with 70 remaining and a
            // balance of 50, the balance is filled instead.
            val showPrice: String = if (!isF && payAll.getIsPayBalance(eModel)
                && NumberUtils.compareTo(subPrice, payAll.mBalance) > 0
            ) {
                payAll.mBalance.formatNumber(2)
            } else {
                subPrice.formatNumber(2)
            }

            et.setText(showPrice)
            // In refund mode the caret is left alone, because the text callback rewrites the text
            // with "-" and sets the selection itself.
            if (!isF) {
                et.setSelection(showPrice.length)
            }
        }

    }

}
