/*
 * Fixes RefParamsType's type argument to a nullable ArrayList of nullable UserModel.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.user

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel

class GetUsersObRefType :
    RefParamsType<ArrayList<UserModel?>?>()
