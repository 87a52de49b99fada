package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount.SupplierSettleListModel

/**
 * 财务模块--我的结算单
 */
class SupplierSettleListParamsType : RefParamsType<ResponseModel<SupplierSettleListModel>>()
