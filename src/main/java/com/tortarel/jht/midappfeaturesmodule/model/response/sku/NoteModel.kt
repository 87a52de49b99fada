/*
 * Parcelable note with remark, created, creator name and id, each nullable and defaulting to an
 * empty string.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.sku

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class NoteModel(
    val remark: String? = "",
    val created: String? = "",
    val creatorName: String? = "",
    val id: String? = ""
) : Parcelable
