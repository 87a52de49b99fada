/*
 * Holds one supplier settlement row, with every amount kept as a string that defaults to empty,
 * and derives an in or out direction from its type text.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount

import com.tortarel.jht.midappfeaturesmodule.constant.InOutEnum

data class SupplierSettleListItemModel(
    val ioId: String = "",// 入库单
    val oId: String = "", // 订单编号
    val type: String = "", // 类型
    val status: String = "", // 状态
    val payAmount: String = "", // 待付款金额
    val paidAmount: String = "", // 已付款金额
    val waitAmount: String = "", // 待付款
    val creator: String = "", // 操作人id
    val creatorName: String = "", // 操作人
    val ioDate: String = "", // 时间
    val remark: String = "", // 备注
    val warehouse: String = "", // 仓库
    val wmsCoId: String? = "", // 仓库cId
) {
    /**
     * Recomputed on every access from type: only the two listed strings give IN, and any other
     * value, including the empty default, gives OUT.
     */
    val inOutEnum: InOutEnum
        get() = when (this.type) {
            "采购进仓", "加工进仓" -> InOutEnum.IN
            else -> InOutEnum.OUT
        }
}
