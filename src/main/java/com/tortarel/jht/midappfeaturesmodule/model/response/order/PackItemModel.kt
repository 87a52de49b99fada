/*
 * One line of a pack: its order item id, SKU, size, ratio and quantity, all nullable strings.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.order

data class PackItemModel(val oiId:String? = "",
                          val skuId:String? = "",
                          val size:String? = "",
                          val ratio:String? = "",
                          val qty:String? = "")
