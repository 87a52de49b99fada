/*
 * Holds one SKU line of a purchase order with its purchase, maximum inbound, entered and allowed
 * quantities.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.purchase

import java.io.Serializable

/**
 * Implements Serializable for Java serialization, while inoutQty, canInQty and moreRate stay
 * mutable.
 */
data class PurchaseOrderMsgModel(
    val iId: String? = "",
    val skuId: String? = "",
    val propertyValue: String? = "",//色码
    val purchaseQty: String? = "",//采购数
    val maxInQty: String? = "",//最大可入
    var inoutQty: String? = "",//入库数
    var canInQty: String? = "",//可入
    var moreRate: String? = ""//超入比例
    ) : Serializable
