/*
 * Title and content text for one QR code entry, both defaulting to empty strings.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.config

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class OrderShareContentSettingQrItemModel(
    var title: String? = "",
    var content: String? = ""
) : Parcelable
