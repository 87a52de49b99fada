/*
 * Maps an order status label string to an OrderStatusEnum value through getEnum, which matches the
 * text against each constant's type label. Text that is missing or matches no known label still
 * gets a status, so the method never returns null.
 */
package com.tortarel.jht.midappfeaturesmodule.contract

enum class OrderStatusEnum(val type: String) {
    SENT("全部发货"),
    PARTIAL("部分发货"),
    SENDING_NO_SENT("发货中"),
    SENDING_PARTIAL("发货中(部分发货)"),
    NO_SENT("未发货"),
    CANCELLED("已作废"),
    MERGED("被合并"),
    SPLIT("被拆分");

    companion object {
        @JvmStatic
        fun getEnum(statusText: String?): OrderStatusEnum {
            // A null or empty label is treated as not sent.
            if (statusText.isNullOrEmpty()) {
                return NO_SENT
            } else {
                when (statusText) {
                    // CANCELLED accepts one extra spelling besides its own label, so both strings
                    // give CANCELLED.
                    CANCELLED.type, "取消" -> {
                        return CANCELLED
                    }
                    MERGED.type -> {
                        return MERGED
                    }
                    SPLIT.type -> {
                        return SPLIT
                    }
                    NO_SENT.type -> {
                        return NO_SENT
                    }
                    SENT.type -> {
                        return SENT
                    }
                    SENDING_NO_SENT.type -> {
                        return SENDING_NO_SENT
                    }
                    SENDING_PARTIAL.type -> {
                        return SENDING_PARTIAL
                    }
                }
                // Any unmatched text, including PARTIAL's own label, falls through to PARTIAL.
                return PARTIAL
            }
        }
    }

}
