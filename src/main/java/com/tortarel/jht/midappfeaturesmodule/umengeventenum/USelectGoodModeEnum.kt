/*
 * Lists the ways a good can be selected, each with a display label in des.
 */
package com.tortarel.jht.midappfeaturesmodule.umengeventenum

/**
 * Describe:选款方式
 */

enum class USelectGoodModeEnum(val des: String) {
    SCAN_GUN("扫码枪选款"),
    SCAN_CODE("扫码选款"),
    SEARCH_LIST_MODE("搜索选款-列表模式"),
    SEARCH_WINDOW_MODE("搜索选款-橱窗模式")
}
