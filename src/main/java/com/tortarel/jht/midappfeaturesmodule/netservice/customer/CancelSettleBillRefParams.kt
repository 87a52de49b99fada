/*
 * A typed marker for the cancel-settle-bill call, with its generic argument fixed to Any.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType

class CancelSettleBillRefParams : RefParamsType<Any>()
