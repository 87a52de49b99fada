/*
 * Keeps only the price configurations whose isShow is exactly true, copying them into a new
 * ArrayList.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.goods

import com.tortarel.jht.midappfeaturesmodule.model.response.set.OtherPriceConfigModel
import io.reactivex.rxjava3.functions.Function

internal object ItemApiOtherPriceConfigFilter :
    Function<List<OtherPriceConfigModel>, List<OtherPriceConfigModel>> {
    override fun apply(it: List<OtherPriceConfigModel>): List<OtherPriceConfigModel> {
        return it.filterTo(ArrayList()) {
            // A null or false isShow drops the entry, because only true passes.
            it.isShow == true
        }
    }
}
