/*
 * Handles the right-button tap of the hint dialog by calling DFPay.handleClearAccount with true.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog

import com.tortarel.jht.basemodule.dialog.DFIosStyleHint

internal class DFPayClearAccountCallback(private val pay: DFPay) : DFIosStyleHint.Callback {
    override fun rightClick() {
        pay.handleClearAccount(true)
    }
}
