/*
 * After a payment finishes, clears the fragment's selection, reloads the list as a refresh and
 * sets the host activity's result to RESULT_OK.
 */
package com.tortarel.juhuotong.speed.ui.supplier

import android.app.Activity

import com.tortarel.jht.midappfeaturesmodule.dialog.DFPayAll

class HandlePayCallback(private val fragment: SupplierClearAccountListFragment) : DFPayAll.Callback {
    override fun callback() {
        fragment.mSelectList.clear()
        fragment.getList(true)
        fragment.activity?.setResult(Activity.RESULT_OK)
    }
}
