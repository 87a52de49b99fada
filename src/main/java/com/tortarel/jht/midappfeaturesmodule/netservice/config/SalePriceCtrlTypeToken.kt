/*
 * Subclass that fixes RefParamsType's type argument to SalePriceCtrlModel, keeping it in the class
 * signature.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.SalePriceCtrlModel

class SalePriceCtrlTypeToken: RefParamsType<SalePriceCtrlModel>()
