/*
 * Holds the customer fields for a save request as nullable, mutable properties, and can fill
 * itself from a DistributorModel. The copy method overwrites most scalar fields and appends labels
 * and attachments to the lists already held.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request

import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel

data class SaveCustomerRequest(
    var cusId: String? = null,
    var cusName: String? = null,
    var alias: String? = null,
    var state: String? = null,
    var city: String? = null,
    var district: String? = null,
    var address: String? = null,
    var contact: String? = null,
    var receiverMobile: String? = null,
    var receiverPhone: String? = null,
    var mobile: String? = null,
    var level: String? = null,
    var remark: String? = null,
    var maxAr: String? = null,
    var beginAr: String? = null,
    var enabled: Boolean? = null,
    var created: String? = null,
    var labelIds: ArrayList<String>? = null,
    var attaches: ArrayList<String>? = null,
    var lcId: String? = null,
    var ownerId: String? = null,
    var ownerName: String? = null,
    var id: String? = null,
    var purchaserCoId: String? = null,//商家id
    var code: String? = null,//商家code
)
{
    /**
     * Passing a null drpModel sets every copied field to null. receiverPhone, lcId, id,
     * purchaserCoId and code are not touched and keep their current values. enabled comes from the
     * parameter, not from the model.
     */
    fun copyCusModel2Request(drpModel: DistributorModel?, enabled: Boolean?) {
        this.cusId = drpModel?.cusId
        this.cusName = drpModel?.cusName
        this.alias = drpModel?.alias
        this.state = drpModel?.state
        this.city = drpModel?.city
        this.district = drpModel?.district
        this.address = drpModel?.address
        this.contact = drpModel?.contact
        this.receiverMobile = drpModel?.receiverMobile
        this.mobile = drpModel?.mobile
        this.level = drpModel?.level
        this.remark = drpModel?.remark
        this.maxAr = drpModel?.maxAr
        this.beginAr = drpModel?.beginAr
        this.enabled = enabled
        this.created = drpModel?.created
        this.ownerId = drpModel?.ownerId
        this.ownerName = drpModel?.ownerName
        // 标签
        if (this.labelIds == null) {
            this.labelIds = ArrayList()
        }
        drpModel?.labels?.let {
            if (it.isNotEmpty()) {
                it.forEach {
                    // A null label is added as an empty string, so each source label adds exactly
                    // one entry.
                    this.labelIds?.add(it.label ?: "")
                }
            }
        }
        //附件
        drpModel?.attaches?.let {
            if (it.isNotEmpty()) {
                // Unlike labelIds, attaches stays null when the source has no attachments. New
                // items are appended after any existing ones.
                if (this.attaches == null) {
                    this.attaches = ArrayList()
                }
                it.forEach {
                    this.attaches?.add(it)
                }
            }
        }
    }
}
