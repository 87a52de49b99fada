/*
 * Empty RefParamsType subclass that gives this endpoint its own params type for conversion.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.goods

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType

class PurchaserBindSkuParamsType : RefParamsType<Any>()
