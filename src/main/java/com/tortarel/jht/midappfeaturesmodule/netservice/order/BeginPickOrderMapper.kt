/*
 * Turns a pick-order response into a DeliverIntentModel. A String is returned unchanged. Anything
 * else goes through the shared Gson to JSON, is read back as DrpSkusModel, gets its order id and
 * per-line checked quantities filled in, and is wrapped with a WareHouseEntity copied from the
 * model's wms fields.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.order

import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.utils.gson.GsonFactory
import com.tortarel.jht.midappfeaturesmodule.model.response.DeliverIntentModel
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.DrpSkusModel
import io.reactivex.rxjava3.functions.Function

object BeginPickOrderMapper : Function<Any, Any> {
    override fun apply(it: Any): Any {
        if (it is String)return it
        val gson = GsonFactory.getSingletonGson()
        val jsonTree = gson.toJson(it)
        // The response lists the goods under "items", the model reads them from "skus"
        val drpSkusModel = gson.fromJson(
            jsonTree.replace("\"items\"", "\"skus\""),
            DrpSkusModel::class.java
        )
        drpSkusModel.also { model ->
            if (!StringUtil.isEmpty(model.oId)) {
                model.orderId = model.oId
            }
            model.skus.forEach {
                // Each line starts with checkedQty equal to its parsed qty.
                it.checkedQty = StringUtil.toInt(it.qty)
            }
        }
        val intentModel = DeliverIntentModel(drpSkusModel, WareHouseEntity().also {
            it.wmsCoId = drpSkusModel.wmsCoId
            it.wmsCoName = drpSkusModel.wmsCoName
        })
        return intentModel
    }
}
