/*
 * String helpers: format a price to the configured decimal scale, take the part of a scanned code
 * after a ※ mark, and put a host in front of relative image paths.
 */
@file:JvmName("StringEEKt")

package com.tortarel.jht.midappfeaturesmodule.utils.kotlin

import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager

/**
 * 金额格式化, 按配置的小数位数保留小数
 */
@JvmOverloads
fun String?.formatNumberPrice4Set(isNeedComma: Boolean = true, isShowEnd0: Boolean = true): String {
    val scale = UserConfigManager.getSkuPriceDot()
    var inputV = this
    if (inputV.isNullOrEmpty()) inputV = "0"
    // With scale 2, the pattern becomes "#,##0.00", or "#,##0.##" when end zeros are hidden; scale
    // 0 adds no decimal point.
    val stringBuilder = StringBuilder(if (isNeedComma) "#,##0" else "##0")
    scale.let {
        if (it > 0) stringBuilder.append(".")
        for (i in 0 until it) {
            if (isShowEnd0) {
                stringBuilder.append("0")
            } else {
                stringBuilder.append("#")
            }
        }
    }
    return (inputV).formatNumber(stringBuilder.toString())
}


/**
 * 获取 扫码获取的 真实Oid
 */
fun String?.getOidFromScan(): String {
    if (isNullOrEmpty()) return ""
    return if (contains("\u203b")) {
        // Keeps only the text between the first and second marks: "A※B※C" yields "B", and "A※"
        // yields an empty string.
        split("\u203b")[1]
    } else {
        this
    }
}

/**
 * 补全图片地址
 */
fun String?.getPicPath(): String {
    return this?.let {
        when {
            it.isEmpty() -> ""
            it.startsWith("https://") || it.startsWith("http://") -> it
            // Paths that contain these folder markers go to the first host and other relative
            // paths go to the second.
            it.contains("prod/") || it.contains("erp/") || it.contains("etmp/") -> "https://images-erp.example/" + it
            else -> "https://static-img.example/" + it
        }
    } ?: ""
}
