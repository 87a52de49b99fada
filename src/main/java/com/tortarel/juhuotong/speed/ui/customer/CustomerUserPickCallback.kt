/*
 * Receives a row picked from a bottom search dialog, casts its wrapped model to UserModel, and
 * saves that user as the customer's owner through the detail fragment.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.basemodule.dialog.DFSearchModelBottom
import com.tortarel.jht.basemodule.model.DFModelBeanImpl
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel

class CustomerUserPickCallback(private val detailFragment: CustomerDetailFragment) :
    DFSearchModelBottom.Callback<DFModelBeanImpl> {
    override fun onItemClick(t: DFModelBeanImpl) {
        // The cast throws ClassCastException if the row wraps anything other than a UserModel.
        val model = t.model as UserModel
        detailFragment.customerSave(owner = model)
    }
}
