/*
 * Fixes RefParamsType's type argument to Any? in a named subclass.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.user

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType

class DelPaymentRefType : RefParamsType<Any?>()
