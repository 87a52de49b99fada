package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType

/**
 * 包名：com.tortarel.jht.midappfeaturesmodule.netservice.customer
 */
class SaveCustomerLabelParamsType : RefParamsType<Any>()
