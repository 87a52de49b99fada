/*
 * Fixes RefParamsType's type argument to a nullable ArrayList of nullable ShopPayAccountModel, so
 * both list and entries may be null.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.user

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.set.ShopPayAccountModel

class GetShopPayAccountsRefType : RefParamsType<ArrayList<ShopPayAccountModel?>?>()
