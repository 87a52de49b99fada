/*
 * Declares a RefParamsType bound to Any, adding no members of its own.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.user

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType

class SaveShopPayAccountsParamType : RefParamsType<Any>()
