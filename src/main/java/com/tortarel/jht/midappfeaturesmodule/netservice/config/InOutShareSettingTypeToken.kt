/*
 * Subclass that fixes RefParamsType's type argument to GetInOutShareSettingModel, keeping that
 * type in the class signature.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.set.GetInOutShareSettingModel

class InOutShareSettingTypeToken: RefParamsType<GetInOutShareSettingModel>()
