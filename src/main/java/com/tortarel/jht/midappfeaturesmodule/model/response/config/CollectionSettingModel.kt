/*
 * Immutable pay type, online and offline flags and URLs; strings default to empty, flags to null
 * and wsFeePayer to zero.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.config

data class CollectionSettingModel(
    val payType: String? = "",
    val online: Boolean? = null,
    val offline: Boolean? = null,
    val isWS: Boolean? = null,
    val isHF: Boolean? = null,
    val isOpenWsProtocolWithhold: Boolean? = null,
    val wsFeePayer: Int? = 0,
    val onlineUrl: String? = "",
    val offlineUrl: String? = "",
)
