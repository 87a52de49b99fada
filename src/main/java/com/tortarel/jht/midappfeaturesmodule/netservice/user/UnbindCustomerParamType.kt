/*
 * A RefParamsType parameterised with Any, declaring no members.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.user

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType

class UnbindCustomerParamType : RefParamsType<Any>()
