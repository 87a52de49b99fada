/*
 * Binds RefParamsType to ResponseModel<ArrayList<OrderItemModel>>, so the nested type arguments
 * stay in this subclass's generic superclass signature, where reflection can read them.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.order

import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderItemModel

import java.util.ArrayList

internal class SearchWaitSentPayOrdersParamsType
    : RefParamsType<ResponseModel<ArrayList<OrderItemModel>>>() {

}
