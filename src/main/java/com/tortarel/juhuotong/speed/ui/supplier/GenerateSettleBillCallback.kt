/*
 * Dialog callback whose right-button click asks the fragment to open the statement detail for the
 * model's settleBillId, or an empty string when that id is null.
 */
package com.tortarel.juhuotong.speed.ui.supplier

import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.midappfeaturesmodule.model.response.GenerateAccountStatementModel

class GenerateSettleBillCallback(private val fragment: SupplierClearAccountListFragment, private val model: GenerateAccountStatementModel) : DFIosStyleHint.Callback {
    override fun rightClick() {
        fragment.gotoCustomerAccountStatementDetailActivity(model.settleBillId ?: "")
    }
}
