package com.tortarel.jht.midappfeaturesmodule.event

/**
 * CustomerClearAccountSendListFragment刷新 params type
 */
enum class CustomerClearAccountSendListFragmentEventTypeEnum(des: String) {

    /**
     * 刷新默认筛选值并刷新UI值
     */
    REFRESH_DEFAULT_FILTER_UI("刷新默认筛选值并刷新UI值"),

    /**
     * 跳转到清账界面
     */
    GO_PAY("跳转到清账界面"),

    /**
     * 清账
     */
    PAY("清账"),
}
