/*
 * Holds checkout rule settings as one mutable, Java-serializable data class: flags for price
 * editing, shipment, SKU handling, order and pay dates, owner display and pick-up selection, plus
 * a default checkout type and a page to jump to after checkout.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response

import java.io.Serializable

/**
 * Each property is a nullable var with a default, so a no-argument instance has every flag false,
 * defaultCheckoutType "none", jumpPage "SuccessPage", and null password and free amount; since
 * null may still be assigned, readers must handle it.
 */
data class CheckoutRuleModel(
    /**
     * 开单页修改价格
     */
    var modifyPriceEnable: Boolean? = false,
    /**
     * 修改价格输入密码
     */
    var modifyPricePassword: String? = null,
    /**
     * 免费赠送数量
     */
    var maxFreeAmount: String? = null,
    /**
     * 默认结算方式
     */
    var defaultCheckoutType: String? = "none",
    /**
     * 开单跳转
     */
    var jumpPage: String? = "SuccessPage",
    /**
     * 快捷页面
     */
    var quickPay: Boolean? = false,
    /**
     * 可以打印面单
     */
    var expressEnable: Boolean? = false,
    /**
     * 可分批发货
     */
    var enablePartialShipment: Boolean? = false,
    /**
     * 可否同步仓库发货
     */
    var enableDirectSent: Boolean? = false,
    /**
     * 商家允许使用更换sku功能
     */
    var enablePickChangesku: Boolean? = false,
    /**
     * 销售单设置下单时间
     */
    var enableOrderDate: Boolean? = false,
    /**
     * 自动拆分组合sku
     */
    var isAutoSplitCombinesku: Boolean? = false,
    /**
     * 销售单设置付款时间
     */
    var isCustomPaydate: Boolean? = false,
    /**
     * 进出单据原始sku
     */
    var showInoutOriginalSku: Boolean? = false,
    /**
     * 商家允许销售单开启上传物流面单
     */
    var enableUpCollectionFiles: Boolean? = false,
    /**
     * 销售单显示货主，允许更改货主
     */
    var showOwner: Boolean? = false,
    /**
     * 拿货开单是全部复选还是全不选(默认全选/全不选)
     */
    var takeAll: Boolean? = false,
    /**
     * 拿货开单关联客户标签时记住"本次开单使用特殊价格"
     */
    var rememberSpecialPriceTip: Boolean? = false,
) : Serializable
