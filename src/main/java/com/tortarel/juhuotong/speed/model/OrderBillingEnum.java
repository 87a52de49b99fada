package com.tortarel.juhuotong.speed.model;

/**
 * 销售单 选择Sku状态
 */
public enum OrderBillingEnum {

    /**
     * 复制销售单
     */
    COPY,
    /**
     * 未出单
     */
    NOT_SENT_GOODS_BILL,
    /**
     * vip客户复制变成退货sku
     */
    COPY_SWITCH_TO_RETURN,
    /**
     * 修改 悬挂单传递
     */
    UPDATE,
    /**
     * 解单状态
     */
    JIEDAN,
    /**
     * 挂单状态
     */
    HANG_ORDER,
    /**
     * 立即销售 立即挂单状态
     */
    JIEDAN_AND_HANGORDER,
    /**
     * 选择sku状态
     */
    CHOOSE_SKUS,
    /**
     * 复制预订单
     */
    COPY_BOOK_ORDER,
    /**
     * 修改预订单
     */
    UPDATE_BOOK_ORDER,
    /**
     * 立即销售
     */
    BOOK_TO_SALE_ORDER
}
