/*
 * Flattens goods models into a typed row list for UpdateOrderAdapter and normalizes each SKU's
 * color, size and properties text along the way. For each goods model, getGroupItems gathers
 * distinct colors and sizes in first-seen order and builds a color;size lookup of SKU check
 * models. It then emits a goods row, a spec row, one size header per size, and for each color a
 * color row followed by one cell per size.
 */
package com.tortarel.juhuotong.speed.util

import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.model.GroupItem
import com.tortarel.jht.midappfeaturesmodule.model.response.PdGoodsModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel
import com.tortarel.juhuotong.speed.ui.order.adapter.UpdateOrderAdapter

object UpdateOrderDataHelper {
    @JvmStatic
    fun getGroupItems(models: ArrayList<PdGoodsModel>): ArrayList<GroupItem> {
        val groupItems = ArrayList<GroupItem>()
        for (pdGoodsModel in models) {
            val colors = ArrayList<String?>()
            val sizes = ArrayList<String?>()
            // Keys join the raw color and size with ';' before setSkuColorAndSize trims them, and
            // a repeated pair keeps the last SKU.
            val mapSkuSC = HashMap<String, SkuCheckModel?>()
            if (pdGoodsModel.items != null) {
                for (pdSkuModel in pdGoodsModel.items!!) {
                    if (!colors.contains(pdSkuModel.color)) {
                        colors.add(pdSkuModel.color)
                    }
                    if (!sizes.contains(pdSkuModel.size)) {
                        sizes.add(pdSkuModel.size)
                    }
                    mapSkuSC[pdSkuModel.color + ";" + pdSkuModel.size] =
                        pdSkuModel.changeSkuCheckModel()
                    val skuModel = mapSkuSC[pdSkuModel.color + ";" + pdSkuModel.size]
                    if (skuModel != null) setSkuColorAndSize(skuModel)
                }
            }

            //商品
            var item = GroupItem()
            item.type = UpdateOrderAdapter.TYPE_GROUP
            item.data = pdGoodsModel
            groupItems.add(item)

            //规格
            item = GroupItem()
            item.type = UpdateOrderAdapter.TYPE_SPEC
            item.data = "规格"
            groupItems.add(item)

            //尺码
            for (size in sizes) {
                item = GroupItem()
                item.type = UpdateOrderAdapter.TYPE_SIZE
                item.data = size
                // Every size and SKU row carries the size count, so a goods with sizes S and M
                // stores 2 here.
                item.position = sizes.size
                groupItems.add(item)
            }
            //颜色和尺码数量
            for (color in colors) {
                item = GroupItem()
                item.type = UpdateOrderAdapter.TYPE_COLOR
                item.data = color
                groupItems.add(item)
                for (size in sizes) {
                    item = GroupItem()
                    item.type = UpdateOrderAdapter.TYPE_SKU
                    item.position = sizes.size
                    // A missing combination still adds an empty SKU cell so each color row keeps
                    // the same length; colors Red and Blue with sizes S and M give 10 rows for
                    // that goods.
                    if (mapSkuSC.containsKey(color + ";" + size)) {
                        item.data = mapSkuSC[color + ";" + size]
                    }
                    groupItems.add(item)
                }
            }
        }
        return groupItems
    }

    /**
     * Copies costPrice into costPriceOrigin. colorSizeFlag stays true only when propertiesValue
     * already holds both a color part and a size part.
     */
    fun setSkuColorAndSize(skuModel: SkuModel) {
        skuModel.costPriceOrigin = skuModel.costPrice
        var colorSizeFlag = true
        if (StringUtil.isEmpty(skuModel.propertiesValue)) {
            skuModel.propertiesValue = ";"
            colorSizeFlag = false
        }
        if (!StringUtil.isEmpty(skuModel.propertiesValue)) {
            // A full-width semicolon counts as the separator only when no ASCII one is present, so
            // Red；L becomes Red;L.
            if (!skuModel.propertiesValue.contains(";") && skuModel.propertiesValue.contains("；")) {
                skuModel.propertiesValue = skuModel.propertiesValue.replace("；", ";")
            }
        }
        if (!skuModel.propertiesValue.contains(";")) {
            skuModel.propertiesValue = skuModel.propertiesValue + ";"
            colorSizeFlag = false
        }
        if (skuModel.propertiesValue.contains(";")) {
            val split = skuModel.propertiesValue.split(";")
            val temp = if (split.isNotEmpty()) {
                // Trailing empty parts are dropped, so Red; keeps only Red, which counts as a
                // single part.
                val lastNotNullIndex = split.indexOfLast { it.isNotEmpty() }
                split.slice(
                    0..lastNotNullIndex
                )
            } else {
                emptyList()
            }
            if (temp.size == 1) {
                skuModel.propertiesValue = skuModel.propertiesValue + ""
                colorSizeFlag = false
            }
        }
        // If either field is missing, both come from the text around the first ';'. Red;L gives
        // Red and L, while a bare Red became Red; and yields an empty size.
        if (StringUtil.isEmpty(skuModel.color) || StringUtil.isEmpty(skuModel.size)) {
            skuModel.color = skuModel.propertiesValue.substring(0, skuModel.propertiesValue.indexOf(";")).trim { it <= ' ' }
            skuModel.size = skuModel.propertiesValue.substring(skuModel.propertiesValue.indexOf(";") + 1, skuModel.propertiesValue.length).trim { it <= ' ' }
        } else {
            skuModel.color = skuModel.color.trim { it <= ' ' }
            skuModel.size = skuModel.size.trim { it <= ' ' }
        }
        // For example, Red; is stored back as Red.
        if (!colorSizeFlag) {
            skuModel.propertiesValue = skuModel.propertiesValue.replace(";", "")
        }
    }
}
