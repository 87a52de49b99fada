/*
 * Serializable pair of QR share models, each created empty by default.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response

import java.io.Serializable

data class QrCodeModel(
    var qrCode1: ShareQrModel? = ShareQrModel(),
    var qrCode2: ShareQrModel? = ShareQrModel(),
):Serializable
