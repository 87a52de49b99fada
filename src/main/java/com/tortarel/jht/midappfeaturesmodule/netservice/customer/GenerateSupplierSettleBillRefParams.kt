/*
 * Fixes GenerateAccountStatementModel as the generic argument in the supertype signature, the
 * place where that argument is kept despite type erasure.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.GenerateAccountStatementModel

class GenerateSupplierSettleBillRefParams : RefParamsType<GenerateAccountStatementModel>()
