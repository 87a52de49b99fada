/*
 * Fixes the type argument of RefParamsType to an ArrayList of SkuCheckModel for this call.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.goods

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel

class ItemApiSkuBySkuIdType : RefParamsType<ArrayList<SkuCheckModel>>()
