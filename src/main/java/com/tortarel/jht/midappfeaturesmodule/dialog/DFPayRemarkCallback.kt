/*
 * Replaces DFPay's remark buffer with the text from the bottom remark dialog and mirrors the
 * buffer into the remark label; an empty string clears both.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog

internal class DFPayRemarkCallback(val pay: DFPay) : DfBottomRemark.Callback {
    override fun callback(remarkStr: String) {
        pay.mRemarkSb.clear()
        remarkStr.let {
            if (it.isNotEmpty()) {
                pay.mRemarkSb.append(it)
            }
        }
        pay.mRemarkTv.text = pay.mRemarkSb.toString()
    }
}
