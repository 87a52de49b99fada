/*
 * Maps purchase-order generation modes to type strings; ALL_OFF uses an empty string.
 */
package com.tortarel.jht.midappfeaturesmodule.constant

//生成采购单的方式
enum class CreatePurchaseTypeEnum(val type: String, des: String) {
    ALL_OFF("", "所有都关闭"),
    MERGE("MergeCreatePurchase", "按供应商合并生成采购单"),
    SPLIT("SplitCreatePurchase", "按订单+供应商拆分生成采购单"),
}
