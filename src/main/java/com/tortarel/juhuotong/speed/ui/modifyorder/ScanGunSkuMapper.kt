/*
 * Builds one GoodsModel from the SKUs found for a scanned code and appends it to the shared goods
 * list. Every SKU goes into a single ColorSkusModel, whatever its own color. Style, name, color,
 * size and picture come from the first SKU where each is non-empty. The scanned SKU gets its check
 * quantity preset.
 */
package com.tortarel.juhuotong.speed.ui.modifyorder

import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodsModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager

import io.reactivex.rxjava3.functions.Function

/**
 * 将扫码查询到的SkuList组装为GoodsModel并加入本地商品列表
 */
internal class ScanGunSkuMapper(private val str :String, private val fragment: ModifyBaseFragment): Function<ArrayList<SkuCheckModel>, Boolean> {
    override fun apply(it: ArrayList<SkuCheckModel>): Boolean {
        // An empty result raises ServerException, which fails the stream with a message telling
        // the user to maintain product data.
        if (it.isEmpty()) { throw ServerException(-99999, "商品不存在或已禁用，请前往商品资料维护") }
        val goodsArray = BillingDataManager.getInstance().goodsArray
        //color skus  不需要多个类别的分组   该skuModel类别为颜色skuList
        val colorSkusArray = ArrayList<ColorSkusModel>()
        val colorSkus = ColorSkusModel().apply {
            colorSkusArray.add(this)
        }
        val skus = ArrayList<SkuCheckModel>().apply {  colorSkus.skus = this }
        // Each field is filled independently: with SKUs whose colors are null then "Red", color
        // becomes "Red" while iId may come from the first.
        var iId = ""; var name = ""; var color = ""; var pic = ""; var size = ""
        it.forEach { skuModel ->
            if (iId.isEmpty()) { iId = skuModel.iId.orEmpty(); name = skuModel.name.orEmpty() }
            if (color.isEmpty()) { color = skuModel.color.orEmpty() }
            if (size.isEmpty()) { size = skuModel.size.orEmpty() }
            if (pic.isEmpty()) { pic = skuModel.pic.orEmpty() }
            // Only the SKU whose id equals the scanned string gets fixed_qty_key.
            if (str == skuModel.skuId) { skuModel.checkQtyStr = fragment.fixed_qty_key }
            skus.add(skuModel) }
        colorSkus.iId = iId; colorSkus.name = name; colorSkus.color = color; colorSkus.pic = pic
        return GoodsModel().apply {
            this.iId = iId;this.name = name
            colorList = arrayListOf(color); sizeList = arrayListOf(size)
            this.colorSkus = colorSkusArray
        }.let {  goodsArray.add(it)  }
    }
}
