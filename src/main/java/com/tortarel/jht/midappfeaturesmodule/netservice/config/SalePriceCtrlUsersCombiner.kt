/*
 * Zips a SalePriceCtrlModel with a user list, flagging each user whose id is in userIds, then
 * attaches the list to the same model and returns it.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.midappfeaturesmodule.model.response.SalePriceCtrlModel
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel

import io.reactivex.rxjava3.functions.BiFunction

internal class SalePriceCtrlUsersCombiner : BiFunction<SalePriceCtrlModel, ArrayList<UserModel>, SalePriceCtrlModel> {
    override fun apply(
        salePriceCtrlModel: SalePriceCtrlModel,
        userModels: ArrayList<UserModel>
    ): SalePriceCtrlModel {
        userModels.let {
            for (i in it) {
                // A null userIds leaves every user unselected; with userIds [3, 5], user 3 becomes
                // selected and user 4 does not.
                i.isSelected = salePriceCtrlModel.userIds?.contains(i.id) ?: false
            }
            salePriceCtrlModel.userModels = it
        }
        return salePriceCtrlModel
    }
}
