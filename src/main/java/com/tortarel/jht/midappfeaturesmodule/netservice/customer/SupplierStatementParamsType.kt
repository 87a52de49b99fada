package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.model.ResponseModel
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierStatementListModel

/**
 * 财务模块--我的对账单
 */
class SupplierStatementParamsType : RefParamsType<ResponseModel<List<SupplierStatementListModel>>>()
