/*
 * A RefParamsType subclass with no members, bound to ArrayList<DelNoSendGoodModel>, while the
 * response function passes the raw ArrayList class.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.order

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.DelNoSendGoodModel
import java.util.ArrayList

public class GetNoSentOrderItemsParamsType : RefParamsType<ArrayList<DelNoSendGoodModel>>() {


}
