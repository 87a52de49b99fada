/*
 * A RefParamsType subclass with no members, whose type argument is AssignOrderModel, the same
 * class the assigned-list response function uses as its target.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.order

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.order.AssignOrderModel

public class GetAssignedListParamsType : RefParamsType<AssignOrderModel>() {


}
