/*
 * When an owner is picked from the bottom search list, the activity's owner view keeps the whole
 * UserModel as its tag and shows its name.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.basemodule.dialog.DFSearchModelBottom
import com.tortarel.jht.basemodule.model.DFModelBeanImpl
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel

/**
 * Class: [OwnerSelectCallback]
 */
class OwnerSelectCallback(val activity: AddCustomerActivity) : DFSearchModelBottom.Callback<DFModelBeanImpl> {
    override fun onItemClick(t: DFModelBeanImpl) {
        val userModel = t.model as UserModel
        activity.mOwnerTv.tag = userModel
        activity.mOwnerTv.text = userModel.name
    }

}
