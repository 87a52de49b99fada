/*
 * Pairs two QR codes, either of which may be null.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.set

data class QrCodeObjModel(
    val qrCode1: QrCodeModel?,
    val qrCode2: QrCodeModel?
)
