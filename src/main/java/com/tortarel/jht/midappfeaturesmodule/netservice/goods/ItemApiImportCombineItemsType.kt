/*
 * Fixes the type argument of RefParamsType to Any for this call.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.goods

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType

class ItemApiImportCombineItemsType : RefParamsType<Any>()
