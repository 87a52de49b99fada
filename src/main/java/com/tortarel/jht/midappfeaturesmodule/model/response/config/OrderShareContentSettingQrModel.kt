/*
 * Holds up to two QR code entries, used by OrderShareContentSettingModel as qrCodeObj; either slot
 * may be null.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.config

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class OrderShareContentSettingQrModel(
    var qrCode1: OrderShareContentSettingQrItemModel? = null,
    var qrCode2: OrderShareContentSettingQrItemModel? = null
) : Parcelable
