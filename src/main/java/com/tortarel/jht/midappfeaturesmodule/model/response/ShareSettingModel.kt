/*
 * Holds the display switches and QR code setting used when sharing items, and is Serializable so
 * it can be passed through Java serialization.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response

import java.io.Serializable

/**
 * Each flag defaults to false and qrCodeObj to a new QrCodeModel, but all fields stay nullable, so
 * readers must treat null separately from false.
 */
data class ShareSettingModel (
        var showImg: Boolean? = false,              // 是否显示商品图片
        var showName: Boolean? = false,             // 是否显示商品名称
        var showPrice: Boolean? = false,            // 是否显示商品价格
        var showSupplierName: Boolean? = false,     // 是否显示供应商名称
        var showWaitDeliveryQty: Boolean? = false,  // 是否显示预计待发货数
        var showRemark: Boolean? = false,           // 是否显示商品备注
        var qrCodeObj:QrCodeModel?= QrCodeModel(),         // 二维码
): Serializable
