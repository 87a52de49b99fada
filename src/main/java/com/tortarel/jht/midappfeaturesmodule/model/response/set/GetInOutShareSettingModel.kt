/*
 * Immutable set of show-or-hide flags, plus an optional payment QR code toggle and QrCodeObjModel.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.set

/**
 * The six leading flags have no default and must be passed, while the last two default to null.
 */
data class GetInOutShareSettingModel(val showSupplierName: Boolean,val showTotalAr: Boolean,
                                     val showIId: Boolean,val showName: Boolean,
                                     val showImg: Boolean,val showPrice: Boolean,
                                     val showPaymentQrCode: Boolean? = null,
                                     val qrCodeObj: QrCodeObjModel? = null) {
}
