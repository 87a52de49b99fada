/*
 * Zips a StockShowSettingModel with a user list, marking users whose ids are in
 * noRestrictMinStockUIds as selected and storing the list as the model's localUsers.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.midappfeaturesmodule.model.response.StockShowSettingModel
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel

import io.reactivex.rxjava3.functions.BiFunction

internal class StockShowRuleUsersCombiner : BiFunction<StockShowSettingModel, ArrayList<UserModel>, StockShowSettingModel> {

    override fun apply(
            editSentModel: StockShowSettingModel,
            userModels: ArrayList<UserModel>): StockShowSettingModel {
        // A null id list becomes an empty one, so every user ends up unselected and the returned
        // model always carries a non-null list.
        if (editSentModel.noRestrictMinStockUIds == null) {
            editSentModel.noRestrictMinStockUIds = ArrayList()
        }
        userModels.let {
            for (i in it) {
                i.isSelected = editSentModel.noRestrictMinStockUIds?.contains(i.id) == true
            }
            editSentModel.localUsers = it
        }
        return editSentModel
    }
}
