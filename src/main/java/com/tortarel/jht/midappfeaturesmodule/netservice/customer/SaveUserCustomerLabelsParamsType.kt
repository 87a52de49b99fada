package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType

/**
 * saveUserCustomerLabels 的响应类型参数
 */
internal class SaveUserCustomerLabelsParamsType :  RefParamsType<Any>()
