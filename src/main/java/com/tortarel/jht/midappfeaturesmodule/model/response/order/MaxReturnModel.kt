/*
 * Pairs an operation type string with the SKU check entries that can be returned, and either may
 * be null.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.order

import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel

data class MaxReturnModel( val operateType:String? = "",
                                val returnSkuInfos:ArrayList<SkuCheckModel>? = null)
