/*
 * Turns a lone bill-type list into the same list-and-flag pair that the combiner builds, with the
 * flag fixed to true.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.midappfeaturesmodule.model.response.customer.BillTypeModel

import io.reactivex.rxjava3.functions.Function

import java.util.ArrayList

import kotlin.Pair

/**
 * @Description:
 * 将账期列表与 true 组成一对
 */
object CustomerBillPairMapper :
    Function<ArrayList<BillTypeModel>, Pair<ArrayList<BillTypeModel>, Boolean>> {
    override fun apply(it: ArrayList<BillTypeModel>): Pair<ArrayList<BillTypeModel>, Boolean> {
        // A true flag means CustomerBillSettingsConsumer will show the billing-date setting
        // button.
        return Pair(it, true)
    }
}
