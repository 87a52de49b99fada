/*
 * A RefParamsType subclass with no members, carrying ArrayList<PackModel> as its type argument.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.order

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.order.PackModel
import java.util.ArrayList

public class GetPrintPageListParamsType : RefParamsType<ArrayList<PackModel>>() {
}
