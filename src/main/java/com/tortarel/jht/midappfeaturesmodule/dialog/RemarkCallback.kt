/*
 * Replaces DFPayAll's remark buffer with the given text and mirrors it in the remark view; empty
 * text clears both.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog

class RemarkCallback(private val payAll: DFPayAll) : DfBottomRemark.Callback {

    override fun callback(remarkStr: String) {
        payAll.mRemarkSb.clear()
        if (remarkStr.isNotEmpty()) {
            payAll.mRemarkSb.append(remarkStr)
        }

        payAll.mRemarkTv.text = payAll.mRemarkSb.toString()
    }

}
