/*
 * Holds a named entry with an id, a text colour and a show flag, returns them through
 * DFModelBean's accessors, and passes the entry between Android components as a Parcelable.
 * writeToParcel and Creator.createFromParcel use the same field order, and CREATOR is where the
 * platform looks for the Creator.
 */
package com.tortarel.jht.basemodule.model

import android.os.Parcel
import android.os.Parcelable

data class DFLockIconModel @JvmOverloads constructor(
    val name: String,
    val id: String = "",
    val textColor: String = "",
    val isShow: Boolean = false,
    //备用扩展
    var model: Any? = null
) : DFModelBean(), Parcelable {

    override fun getDescription(): String {
        return name
    }

    override fun getIdStr(): String {
        return id
    }

    override fun getTextColorStr(): String {
        return textColor
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(id)
        dest.writeString(textColor)
        // The Boolean is written as 1 or 0, and the reader treats any non-zero int as true.
        dest.writeInt(if (isShow) 1 else 0)
        // model may be null, but a non-null value must be a type Parcel.writeValue supports, or
        // writing throws.
        dest.writeValue(model)
    }

    class Creator : Parcelable.Creator<DFLockIconModel> {
        override fun createFromParcel(parcel: Parcel): DFLockIconModel {
            return DFLockIconModel(
                name = parcel.readString()!!,
                id = parcel.readString()!!,
                textColor = parcel.readString()!!,
                isShow = parcel.readInt() != 0,
                model = parcel.readValue(DFLockIconModel::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<DFLockIconModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DFLockIconModel> = Creator()
    }
}
