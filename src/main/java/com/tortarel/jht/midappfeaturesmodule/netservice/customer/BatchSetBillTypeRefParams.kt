/*
 * A concrete RefParamsType fixed to Any, with no members of its own.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType

class BatchSetBillTypeRefParams : RefParamsType<Any>()
