package com.tortarel.jht.midappfeaturesmodule.model.response.config

/**
 * 报表导出 项设置model
 */
data class StatementExportContentSettingModel(
    //展示名称
    var name: String,
    //自定义 key
    var key: String,
    ///是否选中
    var value: Boolean,
    //是否应该显示哦
    var isShow: Boolean,
    //是否支持别名
    var isSupportAlias: Boolean,
    //别名
    var alias: String,
    //别名key
    var aliasKey: String,

    //占位符
    var placeHolder: String,

    )
