/*
 * Pairs each sign status label with a string id from 0 to 5, so id lookups compare text, not
 * numbers.
 */
package com.tortarel.jht.midappfeaturesmodule.constant

//客签枚举（0待确认1已签收2放弃签收3欠款签收4结清签收5月结签收）
enum class HandoverCustomerSignTypeEnum(
    val type: String,
    val id: String
) {
    WAITCONFIRM("待确认", "0"),
    CONFIRMED("已签收", "1"),
    REFUSE("放弃签收", "2"),
    DEBT("欠款签收", "3"),
    SETTLE("结清签收", "4"),
    MONTH("月结签收", "5")
}
