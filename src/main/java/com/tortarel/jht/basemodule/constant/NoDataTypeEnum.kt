/*
 * Pairs each state with an integer id, optional hint text and an optional image resource, and NULL
 * has neither.
 */
package com.tortarel.jht.basemodule.constant

enum class NoDataTypeEnum(val id: Int, val hintStr: String?, val imageResourceId: Int?) {
    NULL(-1, null, null),
    NO_DATA(1, "暂无数据", null),
    NO_NET(2, "暂无网络", null);
}
