package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel

/**
 * 包名：com.tortarel.jht.midappfeaturesmodule.netservice.customer
 */
class DrpDetailParamsType : RefParamsType<DistributorModel>()
