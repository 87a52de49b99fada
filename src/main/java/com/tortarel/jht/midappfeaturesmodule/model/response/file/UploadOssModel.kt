package com.tortarel.jht.midappfeaturesmodule.model.response.file

/**
 * 功能描述:oss上传返回数据
 **/
data class UploadOssModel(
    val signature: String? = "",
    val expire: Long = 0L,
    val host: String? = "",
    val accessId: String? = "",
    val ossUrlDomain: String? = "",
    val dir: String? = "",
    val videoId: String? = "",
    val policy: String? = ""
)
