/*
 * Carries Any? as the RefParamsType argument for converting the save-required-fields response.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType

class SaveCusRequiredFieldsParamsType : RefParamsType<Any?>()
