/*
 * Reacts to the payment dialog. Its callback clears the selection, reloads the list as a refresh
 * and sets the activity result to OK, while dismissal sets mIsUserYe back to false.
 */
package com.tortarel.juhuotong.speed.ui.customer

import android.app.Activity

import com.tortarel.jht.midappfeaturesmodule.dialog.DFPay

/**
 * 处理收款弹窗消失
 */
class HandlePayDissCallback(fragment: CustomerClearAccountListFragment) : DFPay.DissCallback {
    private val fragment: CustomerClearAccountListFragment
    override fun callback() {
        fragment.mSelectList.clear()
        fragment.getList(true)
        fragment.activity?.setResult(Activity.RESULT_OK)
    }

    override fun dismissCallback() {
        fragment.mIsUserYe = false
    }

    init {
        this.fragment = fragment
    }
}
