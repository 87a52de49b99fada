/*
 * Copies the url of each SettleBillModel into its shareUrl, changing the model in place, and
 * passes that same instance on, so no new object is created.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.midappfeaturesmodule.model.response.SettleBillModel
import io.reactivex.rxjava3.functions.Function

object GetDrpShareSettleBillMapper : Function<SettleBillModel,SettleBillModel>{
    override fun apply(it: SettleBillModel): SettleBillModel {
        it.shareUrl = it.url
        return it
    }
}
