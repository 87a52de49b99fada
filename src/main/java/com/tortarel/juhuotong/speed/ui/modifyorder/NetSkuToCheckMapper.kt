/*
 * Turns SKUs fetched from the network into SkuCheckModel by copying price fields, then
 * round-tripping each SKU through the shared Gson.
 */
package com.tortarel.juhuotong.speed.ui.modifyorder

import com.tortarel.jht.basemodule.utils.gson.GsonFactory
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel

import io.reactivex.rxjava3.functions.Function

internal object NetSkuToCheckMapper : Function<ArrayList<SkuModel>, ArrayList<SkuCheckModel>> {
    /**
     * Mutates the input SKUs in place; an empty input gives an empty list.
     */
    override fun apply(netList: ArrayList<SkuModel>): ArrayList<SkuCheckModel> {
        val list = ArrayList<SkuCheckModel>()
        // 补齐价格字段后经 Gson 转换为 SkuCheckModel
        netList.forEach { sku ->
            sku.costPriceOrigin = sku.costPrice
            sku.cusPrice = sku.price
            sku.lastOrderPrice = sku.lastOrderPrice
            // Fields are matched by serialized name, so properties missing from SkuCheckModel are
            // dropped.
            list.add(
                GsonFactory.getSingletonGson().fromJson(
                    GsonFactory.getSingletonGson().toJson(sku),
                    SkuCheckModel::class.java
                )
            )
        }
        return list
    }
}
