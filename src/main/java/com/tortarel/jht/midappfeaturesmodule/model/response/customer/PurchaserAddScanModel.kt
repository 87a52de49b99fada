/*
 * Parcelable pair of purchaser company name and code, both defaulting to empty strings.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.customer

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PurchaserAddScanModel(
    val purchaserCoName: String? = "",
    val code: String? = ""
): Parcelable
