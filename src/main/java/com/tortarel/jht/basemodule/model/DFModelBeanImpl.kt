/*
 * Holds a name, an id, a text colour and an optional extra model value, returns them through
 * DFModelBean's accessors, and parcels the four values in one fixed order that createFromParcel
 * reads back.
 */
package com.tortarel.jht.basemodule.model

import android.os.Parcel
import android.os.Parcelable

data class DFModelBeanImpl @JvmOverloads constructor(
    val name: String,
    val id: String = "",
    val textColor: String = "",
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

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(id)
        dest.writeString(textColor)
        dest.writeValue(model)
    }

    class Creator : Parcelable.Creator<DFModelBeanImpl> {
        override fun createFromParcel(parcel: Parcel): DFModelBeanImpl {
            // readValue uses this class's class loader, so a Parcelable or Serializable stored in
            // model can be resolved again.
            return DFModelBeanImpl(
                name = parcel.readString()!!,
                id = parcel.readString()!!,
                textColor = parcel.readString()!!,
                model = parcel.readValue(DFModelBeanImpl::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<DFModelBeanImpl?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DFModelBeanImpl> = Creator()
    }
}
