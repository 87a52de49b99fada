/*
 * Parcelable holder pairing an id and description with an untyped payload and local lock flags.
 */
package com.tortarel.jht.midappfeaturesmodule.model.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/**
 * Parcelize writes the RawValue payload with Parcel.writeValue, so it must hold a type Parcel
 * supports at runtime.
 */
@Parcelize
data class TempModel @JvmOverloads constructor(
    var id:String = "",
    var des:String = "",
    var model: @RawValue Any? = null,
    var localIsLock:Boolean = false,
    var localLockDetail:String = "",
    ) : Parcelable
