/*
 * Lists payment methods, each with a display label in des.
 */
package com.tortarel.jht.midappfeaturesmodule.umengeventenum

/**
 * Describe:支付方式
 */

enum class UOderPayModeEnum(val des: String) {
    WANG_SHANG("网商银行")
}
