/*
 * Rx map step that copies the supplier, price and bin display flags from a GoodsRuleModel into the
 * BillingDataManager singleton as a side effect, then passes the same model on unchanged.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.midappfeaturesmodule.model.response.GoodsRuleModel
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager

import io.reactivex.rxjava3.functions.Function

object ItemDisplayRuleMapper : Function<GoodsRuleModel, GoodsRuleModel> {
    override fun apply(it: GoodsRuleModel): GoodsRuleModel {
        BillingDataManager.getInstance().apply {
            showSupplier = it.showSupplier
            // The model's showPrice flag feeds the manager's showBasePrice.
            showBasePrice = it.showPrice
            showBin = it.showBin
        }
        return it
    }
}
