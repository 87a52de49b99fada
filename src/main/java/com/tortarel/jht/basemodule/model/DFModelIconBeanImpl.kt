/*
 * Describes an icon entry with a name, an id, an icon value, a sort order, an enabled state, an
 * alpha, a text colour and a local lock with its detail, plus isFree and version, and parcels all
 * eleven values. The secondary constructor maps title to id. isLock reports isLocalLock. isFree
 * and version are body properties, so both the secondary constructor and createFromParcel set them
 * after the primary constructor has run.
 */
package com.tortarel.jht.basemodule.model

import android.os.Parcel
import android.os.Parcelable
import com.tortarel.jht.basemodule.R

/**
 * As a data class, equals, hashCode, toString and copy cover only primary-constructor properties,
 * so equality ignores isFree and version, and copy() resets them to their defaults.
 */
data class DFModelIconBeanImpl @JvmOverloads constructor(
    val name: String,
    val id: String = "",
    val resId: Any = R.drawable.default_logo,
    val sort: Int = 1,
    var enable: Boolean = true,
    var alpha: Float = 1f,
    val textColor: String = "",
    val isLocalLock: Boolean = false,
    val localLockDetail: String = "",
) : DFModelBean(), Parcelable {
    /**
     * The form the bottom-menu entries are written in: title (the id callers tell entries apart by),
     * name (shown), icon, and the version an entry belongs to with whether the company's version is free.
     */
    constructor(title: String, name: String, iconRes: Int, sort: Int = 1, isFree: Boolean = false, version: String = "") :
            this(name = name, id = title, resId = iconRes, sort = sort) {
        // The initializers of isFree and version run inside the primary constructor call, before
        // this body, so these assignments hold even though the declarations come later.
        this.isFree = isFree
        this.version = version
    }

    var isFree: Boolean = false
    var version: String = ""

    override fun getDescription(): String {
        return name
    }

    override fun getIdStr(): String {
        return id
    }

    override fun isLock(): Boolean {
        return isLocalLock
    }

    override fun getTextColorStr(): String {
        return textColor
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Eleven fields written in fixed order; createFromParcel reads them back in the same sequence,
     * so both must change together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(id)
        // resId is typed Any, so writeValue records its type along with it; the readValue!! in
        // createFromParcel relies on a non-null value having been written here.
        dest.writeValue(resId)
        dest.writeInt(sort)
        dest.writeInt(if (enable) 1 else 0)
        dest.writeFloat(alpha)
        dest.writeString(textColor)
        dest.writeInt(if (isLocalLock) 1 else 0)
        dest.writeString(localLockDetail)
        dest.writeInt(if (isFree) 1 else 0)
        dest.writeString(version)
    }

    class Creator : Parcelable.Creator<DFModelIconBeanImpl> {
        override fun createFromParcel(parcel: Parcel): DFModelIconBeanImpl {
            return DFModelIconBeanImpl(
                name = parcel.readString()!!,
                id = parcel.readString()!!,
                resId = parcel.readValue(DFModelIconBeanImpl::class.java.classLoader)!!,
                sort = parcel.readInt(),
                enable = parcel.readInt() != 0,
                alpha = parcel.readFloat(),
                textColor = parcel.readString()!!,
                isLocalLock = parcel.readInt() != 0,
                localLockDetail = parcel.readString()!!
            ).apply {
                // These two values follow localLockDetail in the parcel, so they can be read only
                // after construction has consumed the first nine values.
                isFree = parcel.readInt() != 0
                version = parcel.readString()!!
            }
        }

        override fun newArray(size: Int): Array<DFModelIconBeanImpl?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DFModelIconBeanImpl> = Creator()
    }
}
