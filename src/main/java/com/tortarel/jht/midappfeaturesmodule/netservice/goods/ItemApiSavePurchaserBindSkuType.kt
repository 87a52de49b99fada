/*
 * Fixes the type argument of RefParamsType to the fastjson JSONObject for this call.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.goods

import com.alibaba.fastjson.JSONObject
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType

class ItemApiSavePurchaserBindSkuType : RefParamsType<JSONObject>()
