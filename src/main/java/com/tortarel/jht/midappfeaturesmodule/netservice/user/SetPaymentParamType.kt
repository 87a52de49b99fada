/*
 * A RefParamsType specialised to Any, with nothing added to it.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.user

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType

class SetPaymentParamType : RefParamsType<Any>()
