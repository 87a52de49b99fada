package com.tortarel.jht.midappfeaturesmodule.model.response.file

/**
 * 功能描述:请求版本信息
 **/
data class VerisonPModel(
    val resultCode: Int,
    val resultMessage: String,
    val resultObj: VerisonModel
)
