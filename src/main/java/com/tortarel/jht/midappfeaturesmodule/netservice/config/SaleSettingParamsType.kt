/*
 * Binds RefParamsType to SaleSettingModel as its type argument, adding no members of its own.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.SaleSettingModel

class SaleSettingParamsType : RefParamsType<SaleSettingModel>()
