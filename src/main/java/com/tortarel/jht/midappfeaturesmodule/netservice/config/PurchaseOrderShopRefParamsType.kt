/*
 * Subclasses RefParamsType with nothing added, only fixing its type argument to Any.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType

class PurchaseOrderShopRefParamsType : RefParamsType<Any>()
