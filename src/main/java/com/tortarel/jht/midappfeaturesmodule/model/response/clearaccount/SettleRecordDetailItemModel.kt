/*
 * Holds one settlement detail row and derives two values from its fields: whether it is an initial
 * entry, and whether its type counts as inbound or outbound.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount

import com.tortarel.jht.midappfeaturesmodule.constant.InOutEnum

data class SettleRecordDetailItemModel(
    val iOId: String? = "",
    val oId: String? = "",
    val orderAmount: String? = "",
    val payAmount: String? = "",
    val settleAmount: String? = "",
    val creator: String? = "",
    val creatorName: String? = "",
    val orderDate: String? = "",
    val billDate: String? = "",
    val ioDate: String? = "",
    val isInitialOrder: Boolean? = false,
    val isInitialInout: Boolean? = false,
    val isBalance: Boolean? = false,
    val status: String?,
    val statusText: String?, //状态
    val type: String?, //类型
) {
    /**
     * True when either initial flag is true; a null flag counts as false.
     */
    val isInitial: Boolean
        get() = isInitialOrder == true || isInitialInout == true
    val inOutEnum : InOutEnum
        get() {
            // Only these two exact type texts map to IN; any other text, including null, maps to
            // OUT.
            return when (type) {
                "采购进仓", "加工进仓" -> InOutEnum.IN
                else -> InOutEnum.OUT
            }
        }
}
