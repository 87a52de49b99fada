/*
 * Declares a public RefParamsType subclass bound to PackModel, unlike the internal params types in
 * this package.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.order

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.order.PackModel

class ScanPickCodeInoutParamsType : RefParamsType<PackModel>() {

}
