/*
 * Fixes the type argument of RefParamsType to an ArrayList of BindCusSkuModel for this call.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.goods

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.BindCusSkuModel

class ItemApiSkusWithMapType : RefParamsType<ArrayList<BindCusSkuModel>>()
