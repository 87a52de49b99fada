/*
 * A RefParamsType subclass with no members, whose type argument is ResponseModel wrapping
 * ArrayList<OrderItemModel>, while the response function passes only ResponseModel as its class.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.order

import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderItemModel
import java.util.ArrayList

public class GetOrderListOfBookOrderParamsType :
    RefParamsType<ResponseModel<ArrayList<OrderItemModel>>>() {


}
