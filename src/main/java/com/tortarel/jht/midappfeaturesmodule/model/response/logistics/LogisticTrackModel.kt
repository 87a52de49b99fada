/*
 * Holds one logistics tracking entry, where every field is a nullable string that defaults to
 * empty when not supplied.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.logistics

data class LogisticTrackModel(
    val lId:String? = "",
    val lcId:String? = "",
    val detail:String? = "",
    val status:String? = "",
    val statusCode:String? = "",
    val src:String? = "",
    val created:String? = ""
)
