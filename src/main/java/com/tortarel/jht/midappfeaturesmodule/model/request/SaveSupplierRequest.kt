/*
 * Holds the supplier fields sent when a supplier is saved; copyCusModel2Request fills them from a
 * SupplierModel, with enabled given separately.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request

import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel

/**
 * 供应商编辑model
 */
data class SaveSupplierRequest(
    var supplierId: String? = null,
    var coName: String? = null,
    var mobile: String? = null,
    var remark: String? = null,
    var enabled: Boolean? = null,
    var beginAr: String? = null
){
    /**
     * A null drpModel sets every field except enabled to null, overwriting any values set earlier.
     */
    fun copyCusModel2Request(drpModel: SupplierModel?, enabled: Boolean?) {
        this.supplierId = drpModel?.supplierId
        this.coName = drpModel?.name
        this.mobile = drpModel?.mobile
        this.remark = drpModel?.remark
        this.enabled = enabled
        this.beginAr = drpModel?.beginAr
    }
}
