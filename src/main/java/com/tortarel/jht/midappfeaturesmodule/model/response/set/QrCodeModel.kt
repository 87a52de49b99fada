/*
 * Holds one QR code's content with its title; both may be null.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.set

data class QrCodeModel(
    val content: String?,
    val title: String?
)
