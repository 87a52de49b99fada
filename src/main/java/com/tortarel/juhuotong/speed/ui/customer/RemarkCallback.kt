/*
 * Receives the text entered in the bottom remark dialog and shows it in the activity's remark
 * view.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.midappfeaturesmodule.dialog.DfBottomRemark

/**
 * Class: [RemarkCallback]
 */
class RemarkCallback(val activity: AddCustomerActivity) : DfBottomRemark.Callback {
    override fun callback(remarkStr: String) {
        activity.mRemarkTv.text = remarkStr
    }

}
