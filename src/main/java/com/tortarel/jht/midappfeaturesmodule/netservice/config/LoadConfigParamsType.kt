/*
 * Carries UserConfigModel? as the RefParamsType argument that the basic config mapper passes to
 * the response converter.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.config.UserConfigModel

class LoadConfigParamsType : RefParamsType<UserConfigModel?>()
