/*
 * RxJava BiFunction that marks each user selected only when its id is a key of the model's userIds
 * map, then attaches the list to the same model as localUsers and returns that instance.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel
import com.tortarel.jht.midappfeaturesmodule.model.response.set.CanEditSentOrderModel

import io.reactivex.rxjava3.functions.BiFunction

import java.util.ArrayList

object CanEditSentOrderUsersMerger :
    BiFunction<CanEditSentOrderModel, ArrayList<UserModel>, CanEditSentOrderModel> {
    override fun apply(
        editSentModel: CanEditSentOrderModel,
        userModels: ArrayList<UserModel>,
    ): CanEditSentOrderModel {
        // A null userIds map leaves every user unselected, because the safe call yields null and
        // null == true is false.
        userModels.forEach { model ->
            model.isSelected = editSentModel.userIds?.containsKey(model.id) == true
        }
        editSentModel.localUsers = userModels
        return editSentModel
    }

}
