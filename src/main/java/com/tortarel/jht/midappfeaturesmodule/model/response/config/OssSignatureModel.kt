package com.tortarel.jht.midappfeaturesmodule.model.response.config

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * OSS
 */
@Parcelize
data class OssSignatureModel(
    var accessId: String? = "",
    var policy: String? = "",
    var signature: String? = "",
    var dir: String? = "",
    var host: String? = "",
    var expire: String? = "",
    var ossUrlDomain: String? = ""
) : Parcelable
