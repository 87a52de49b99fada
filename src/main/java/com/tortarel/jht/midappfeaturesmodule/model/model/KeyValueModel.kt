package com.tortarel.jht.midappfeaturesmodule.model.model

/**
 * 说明 : 用传入对象实现 自动补全功能
 */

 data class KeyValueModel(
    val key:String? = "",
     val value:String? = "",
     val name:String?  = ""
)
