/*
 * Parcelable share-content settings for an order: its items, a QR code pair, and the chosen
 * supplier name type with its alias.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.config

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class OrderShareContentSettingModel(
    var items: ArrayList<OrderShareContentSettingItemModel>? = null,
    var qrCodeObj: OrderShareContentSettingQrModel? = null,
    var supplierNameType: String? = null,
    var supplierAlias: String? = null
) : Parcelable {

    /**
     * @param alias 仅用于供应商别名时使用,其余情况不传
     */
    fun setSupplierType(
        type: String?,
        item: OrderShareContentSettingItemModel,
        alias: String? = null
    ) {
        // A null or empty type leaves both this model and the item unchanged. Otherwise the type
        // and alias are written to both, so they stay in step.
        if (!type.isNullOrEmpty()) {
            this.supplierNameType = type
            // A null alias is stored as an empty string. This overwrites any earlier alias, for
            // example when switching from ALIAS to SHOP.
            this.supplierAlias = alias ?: ""
            // If the item's localHm is null, only this model is updated.
            item.localHm?.put("supplierNameType", type)
            item.localHm?.put("supplierAlias", alias ?: "")
        }
    }

    companion object {
        const val SUPPER_TYPE_SHOP = "SHOP"//店铺名称
        const val SUPPER_TYPE_NAME = "ERP"//供应商名称
        const val SUPPER_TYPE_ALIAS = "ALIAS"//供应商别名
    }
}
