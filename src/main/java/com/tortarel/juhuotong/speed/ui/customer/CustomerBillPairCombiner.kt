/*
 * Pairs a bill-type list with a separate flag in an RxJava two-source step. The result has the
 * same shape that CustomerBillSettingsConsumer accepts.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.midappfeaturesmodule.model.response.customer.BillTypeModel

import io.reactivex.rxjava3.functions.BiFunction

import java.util.ArrayList

import kotlin.Pair

/**
 * @Description:
 * 将账期列表与开关状态组合成一对
 */
object CustomerBillPairCombiner :
    BiFunction<ArrayList<BillTypeModel>, Boolean, Pair<ArrayList<BillTypeModel>, Boolean>> {
    override fun apply(
        oneModel: ArrayList<BillTypeModel>,
        twoModel: Boolean
    ): Pair<ArrayList<BillTypeModel>, Boolean> {
        // Both values pass through unchanged, and the list is not copied.
        return Pair(oneModel, twoModel)
    }
}
