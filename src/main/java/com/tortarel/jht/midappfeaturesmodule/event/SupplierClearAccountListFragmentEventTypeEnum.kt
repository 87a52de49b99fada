/*
 * Defines the one event type used by the supplier clear-account list fragment's events.
 */
package com.tortarel.jht.midappfeaturesmodule.event

/**
 * 说明 : 事件传递所需要的常量
 */

enum  class SupplierClearAccountListFragmentEventTypeEnum(des : String) {
    REFRESH_DEFAULT_FILTER_UI("刷新默认筛选值并刷新UI值")// (Object model)刷新默认筛选值并刷新UI值
}
