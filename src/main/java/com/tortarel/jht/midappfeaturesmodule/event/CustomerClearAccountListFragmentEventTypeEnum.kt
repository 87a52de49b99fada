package com.tortarel.jht.midappfeaturesmodule.event

/**
 * CustomerClearAccountListFragment刷新 params type
 */
enum class CustomerClearAccountListFragmentEventTypeEnum(des: String) {

    /**
     * 刷新默认筛选值并刷新UI值
     */
    REFRESH_DEFAULT_FILTER_UI("刷新默认筛选值并刷新UI值"),

    /**
     * 清账
     */
    PAY("清账"),
}
