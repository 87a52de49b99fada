/*
 * Pairs each handover type label with a string id of 0, 1 or 2, held as text.
 */
package com.tortarel.jht.midappfeaturesmodule.constant

//签收类型（0货运交接、1档口签收、2客户签收）
enum class HandoverTypeEnum(
    val type: String,
    val id: String
) {
    HANDOVER("货运交接", "0"),
    STALL_SIGNATURE("档口签收", "1"),
    CUSTOMER_SIGNATURE("客户签收", "2")
}
