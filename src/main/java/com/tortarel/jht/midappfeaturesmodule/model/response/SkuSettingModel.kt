/*
 * Carries item settings as two nullable flags that default to false, plus a stock display rule
 * that defaults to null and needs a null check.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response

import java.io.Serializable

data class SkuSettingModel(
    var imgWatermarkSet: Boolean? = false,              // 是否商品图片加水印
    var openOrderSameSkuNotMerge: Boolean? = false,     // 是否开启订单同商品不合并
    var stockShowRule: StockShowSettingModel? = null,
) : Serializable
