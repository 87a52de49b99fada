/*
 * Fixes RefParamsType's type argument to a List of nullable PayAccountsIncludeShopModel in a named
 * subclass.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.user

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.user.PayAccountsIncludeShopModel

class GetPayAccountsIncludeShopRefType : RefParamsType<List<PayAccountsIncludeShopModel?>>()
