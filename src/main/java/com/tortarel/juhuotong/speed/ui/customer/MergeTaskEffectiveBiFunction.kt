/*
 * Zip step that returns the customer-state model unchanged. As a side effect, it copies one
 * benefit's effectiveness into a shared flag that ReceiveErrorHandler and ReceiveTaskCallback read
 * later.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.midappfeaturesmodule.model.response.config.BenefitsModel
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CusUserStateModel
import io.reactivex.rxjava3.functions.BiFunction
import kotlin.jvm.internal.Ref

/**
 * Class: [MergeTaskEffectiveBiFunction]
 * Description: 合并客户状态和任务状态
 */
class MergeTaskEffectiveBiFunction(private val isTaskEffective: Ref.BooleanRef) : BiFunction<CusUserStateModel, ArrayList<BenefitsModel>, CusUserStateModel> {
    override fun apply(
        cusUserStateModel: CusUserStateModel,
        list: ArrayList<BenefitsModel>
    ): CusUserStateModel {
        for (item in list) {
            // Only the first benefit with this task name counts; if none matches, the flag keeps
            // its earlier value.
            if (item.taskName == "领取档口版3天") {
                isTaskEffective.element = item.isTaskEffective()
                break
            }
        }
        return cusUserStateModel
    }

}
