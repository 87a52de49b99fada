/*
 * Defines a menu tree node that can travel through an Android Parcel, with each node holding an
 * optional list of child nodes. writeToParcel writes the fields in a fixed order and recurses into
 * the children. The Parcel constructor, reached through CREATOR, must read them back in exactly
 * that order, rebuilding the children recursively.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.menu

import android.os.Parcel
import android.os.Parcelable

data class AppMenuModel(
    var menuId: String = "",
    var name: String = "",
    var has: Boolean = false,
    var isUse: Boolean = false,
    var isManager: Boolean? = false,
    var isPackActivated: Boolean? = false,
    var subMenus: ArrayList<AppMenuModel>? = ArrayList()
) : Parcelable {
    // Nullable values are written with a leading 0/1 presence flag.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else ArrayList<AppMenuModel>()
    ) {
        // The placeholder list only records that the presence flag was 1; the real contents follow
        // as a count and then each child's fields.
        if (subMenus != null) {
            val len = parcel.readInt()
            val emptyList: ArrayList<AppMenuModel> = ArrayList(len)
            for (i in 0 until len){
                // Each child consumes its whole record before the next sibling is read, so a count
                // of 2 reads two full child records in turn.
                emptyList.add(CREATOR.createFromParcel(parcel))
            }
            subMenus = emptyList

        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(menuId)
        parcel.writeString(name)
        parcel.writeInt(if (has) 1 else 0)
        parcel.writeInt(if (isUse) 1 else 0)
        if (isManager != null) {
            parcel.writeInt(1)
            // A mutable property cannot be smart-cast after the null check, so it is cast
            // explicitly.
            parcel.writeInt(if (isManager as Boolean) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (isPackActivated != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isPackActivated as Boolean) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (subMenus != null) {
            parcel.writeInt(1)
            val num = subMenus!!.size
            parcel.writeInt(num)
            subMenus!!.forEach {
                it.writeToParcel(parcel,flags)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AppMenuModel> {
        override fun createFromParcel(parcel: Parcel): AppMenuModel {
            return AppMenuModel(parcel)
        }

        override fun newArray(size: Int): Array<AppMenuModel?> {
            return arrayOfNulls(size)
        }
    }

}
