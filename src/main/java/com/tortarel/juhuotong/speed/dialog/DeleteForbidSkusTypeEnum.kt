/*
 * Selects which flow's wording DeleteForbidSkusHelper uses for its prompts, buttons and toasts.
 */
package com.tortarel.juhuotong.speed.dialog

enum class DeleteForbidSkusTypeEnum {
    // 挂单加载
    HANG_ORDER,

    // 单据复制
    ORDER_COPY,

    // 订单转退货
    ORDER_SWITCH_RETURN

}
