/*
 * Represents one list item whose type takes one of the TYPE_ constants. It carries untyped data,
 * and spanSize defaults to MAX_SPAN_SIZE unless it is set.
 */
package com.tortarel.juhuotong.speed.ui.modifyorder

data class ModifyOrderUiModel(
    val type: Int,
    val iId: String,
    var data: Any,
    var subData: Any? = null,
    var spanSize: Int = MAX_SPAN_SIZE,
    var isOnlySku: Boolean = false
) {
    companion object {
        const val TYPE_TITLE = 1
        const val TYPE_ONLY_COLOR = 2
        const val TYPE_SPEC = 3
        const val TYPE_SIZE = 4
        const val TYPE_COLOR = 5
        const val TYPE_SKU = 6
        const val TYPE_SPACE = 7

        const val MAX_SPAN_SIZE = 2000
    }
}
