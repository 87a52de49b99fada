/*
 * Pairs two nullable SKU ids, both empty by default, and is Serializable.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request

import java.io.Serializable

data class Item(var shopSkuId:String ?="",var skuId:String ?= ""):Serializable
