/*
 * A RefParamsType subclass with no members of its own, bound to Any.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.order

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType

public class ConfirmAssignParamsType : RefParamsType<Any>() {


}
