/*
 * Holds one entry for a letter index side bar: display text, its letter, a py string and an
 * arbitrary payload. It parcels each field in a fixed order that createFromParcel reads back in
 * the same order.
 */
package com.tortarel.jht.midappfeaturesmodule.model.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 说明 : JIndexSideBar 用到的model,用于显示.必要属性为 des,及any
 */
data class LetterIndexShowModel(
    //用于显示
    val des: String,
    val letter:String,
    val py:String,
    val any: Any)
    :Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.des)
        dest.writeString(this.letter)
        dest.writeString(this.py)
        // The payload must be a type that Parcel.writeValue supports.
        dest.writeValue(this.any)
    }
    companion object CREATOR : Parcelable.Creator<LetterIndexShowModel> {
        override fun createFromParcel(parcel: Parcel): LetterIndexShowModel {
            // Each slot is read with !!, so a parcel that holds null in any slot throws on
            // restore.
            return LetterIndexShowModel(parcel.readString()!!,parcel.readString()!!,parcel.readString()!!,parcel.readValue(LetterIndexShowModel::class.java.classLoader)!!)
        }

        override fun newArray(size: Int): Array<LetterIndexShowModel?> {
            return arrayOfNulls(size)
        }
    }

}
