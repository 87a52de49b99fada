/*
 * Carries a QR code as a URL or as a base64 image string, and decodes the base64 form into a
 * bitmap on request.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

data class QrCodeUrlModel(
        /*二维码地址*/
        val qrCodeUrl: String? = null,
        /*base64*/
        val qrCode: String? = null) {
        //获取二维码位图
        fun getQrCodeBitmap(): Bitmap? {
                return if (qrCode.isNullOrEmpty()) {
                        null
                } else {
                        // Only this exact jpg data-URI prefix is removed before decoding.
                        val str = qrCode.replace("data:image/jpg;base64,", "");
                        val byteArray = Base64.decode(str, Base64.DEFAULT)
                        // Yields null when the decoded bytes are not an image BitmapFactory can
                        // read.
                        val bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
                        bitmap
                }
        }
}
