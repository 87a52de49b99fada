/*
 * Holds one event-log entry for a purchase order, with mutable localDes and localIsHeader next to
 * the read-only event fields.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.purchase

data class PurchaseOrderLogModel(
    val created: String? = "",
    val name: String? = "",//事件
    val remark: String? = "",
    val creatorName: String? = "",
    val autoId: String? = "",
    val creator: String? = "",
    var localDes :String? = "",
    var localIsHeader :Boolean? = false
){
    /**
     * Joins name and remark with two spaces and turns null into empty, so a null remark leaves
     * trailing spaces.
     */
    fun getDesStr() : String {
        return "${name ?: ""}  ${remark ?: ""}"
    }

}
