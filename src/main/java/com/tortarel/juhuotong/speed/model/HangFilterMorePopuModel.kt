/*
 * Holds the options of the more-filter popup for hang orders. deleteDes and deleteStatus are meant
 * to change together through the paired setters, and setDefault restores every field to its
 * constructor default.
 */
package com.tortarel.juhuotong.speed.model

/**
 * 搁货单过滤更多弹窗实体
 */
data class HangFilterMorePopuModel(
    var deleteDes: String = "未删除",
    var deleteStatus: String = "Confirmed",
    var skuId: String? = null,
    var iId: String? = null,
    var goodNameStr: String = ""
) {
    fun setDeleteStatusNo() {
        deleteDes = "未删除"
        deleteStatus = "Confirmed"
    }

    fun setDeleteStatusDelete() {
        deleteDes = "已删除"
        deleteStatus = "Deleted"
    }

    /**
     * Only deleteDes is checked here, so a deleteStatus set directly is not reflected.
     */
    val isDeleteStatus: Boolean
        get() = deleteDes == "已删除"

    fun setGoodInfo(name: String, iId: String?, skuId: String?) {
        this.skuId = skuId
        this.iId = iId
        this.goodNameStr = name
    }

    fun setDefault() {
        deleteDes = "未删除"
        deleteStatus = "Confirmed"
        skuId = null
        iId = null
        goodNameStr = ""
    }

    /**
     * This is true only when all five fields equal the constructor defaults, as they are right
     * after setDefault.
     */
    val isDefault: Boolean
        get() = "未删除" == deleteDes
                && "Confirmed" == deleteStatus
                && skuId == null
                && iId == null
                && goodNameStr.isEmpty()
}
