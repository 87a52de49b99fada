/*
 * Serializable benefit task with its gift; the factory sets the task fields from its arguments
 * plus a fixed source and type, and leaves giftDate empty.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.config

import java.io.Serializable

data class BenefitsModel(
    var taskName: String = "",
    var taskStatus: String? = "",
    var giftDays: String = "",
    var giftSource: String = "",
    var giftType: String = "",
    var giftDate: String = ""
) :
    Serializable {

    /**
     * Exact string match only, so a null, empty or differently spaced status gives false.
     */
    fun isTaskEffective(): Boolean {
        return "生效" == taskStatus
    }

    companion object {
        fun getNewModel(taskName: String, giftDays: String, taskStatus: String): BenefitsModel {
            val model = BenefitsModel()
            model.taskName = taskName
            model.giftDays = giftDays
            model.taskStatus = taskStatus
            model.giftSource = "AppGift"
            model.giftType = "聚货通档口版送福利"
            return model
        }
    }
}
