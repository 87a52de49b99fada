/*
 * Holds one request's method, URL, content type, optional parameter maps or lists, raw body
 * string, signature string and headers.
 */
package com.braletro.app.lib.http

/**
 * Every property is a var, so a request can be changed after construction; each field after
 * contentType defaults to null.
 */
data class RequestObject (
    var method: String,
    var url: String,
    var contentType: String,
    /**
     * 文本参数
     */
    var params: Map<String, String>? = null,
    /**
     * 以多组K-V提交
     */
    var multiParams: List<NameValuePair>? = null,
    /**
     * 多文件K-V提交
     */
    var multiFileParams: List<NameValuePair>? = null,
    var data: String? = null,
    var jstSign: String? = null,            //签名验证
    var headers: Map<String, String>? = null
)
