/*
 * An image entry that is passed between Android components as a Parcelable. writeToParcel writes
 * the local path, remote path, description and type name in that order, and CREATOR reads them
 * back in the same order.
 */
package com.tortarel.jht.basemodule.model

import android.os.Parcel
import android.os.Parcelable

data class ShowImageModel @JvmOverloads constructor(
    var localPath: Any? = null,
    var remotePath: String? = null,
    var des: String? = "",
    var picType: ShowImageTypeEnum = ShowImageTypeEnum.PIC
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeValue lets localPath hold any supported type; reading it back needs a class loader.
        dest.writeValue(localPath)
        dest.writeString(remotePath)
        dest.writeString(des)
        dest.writeString(picType.name)
    }

    companion object CREATOR : Parcelable.Creator<ShowImageModel> {
        override fun createFromParcel(parcel: Parcel): ShowImageModel {
            // Reads fields in writeToParcel's order; the non-null assertion holds because picType
            // is never null when written.
            return ShowImageModel(
                parcel.readValue(ShowImageModel::class.java.classLoader),
                parcel.readString(),
                parcel.readString(),
                ShowImageTypeEnum.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<ShowImageModel?> {
            return arrayOfNulls(size)
        }
    }
}
