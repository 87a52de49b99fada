/*
 * Describes one stock movement on a supplier settlement bill and sorts it into inbound or
 * outbound.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.supplier

import com.tortarel.jht.midappfeaturesmodule.constant.InOutEnum

data class SupplierSettleBillInoutModel(val ioId: String? = "", val ioDate: String? = "", val type: String? = "", val qty: String? = "", val payAmount: String? = ""){
    /**
     * A type equal to either listed label gives IN; any other value, including null or empty,
     * gives OUT.
     */
    fun getInOutEnum() = if (type == "采购进仓" || type == "加工进仓") InOutEnum.IN else InOutEnum.OUT
}
