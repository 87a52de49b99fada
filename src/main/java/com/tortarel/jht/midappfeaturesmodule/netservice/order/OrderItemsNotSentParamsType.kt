/*
 * Declares an internal RefParamsType subclass whose type argument is Any.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.order

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType

internal class OrderItemsNotSentParamsType : RefParamsType<Any>() {

}
