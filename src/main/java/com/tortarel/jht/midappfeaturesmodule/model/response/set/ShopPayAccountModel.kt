/*
 * Models a shop and its list of payment accounts as a DFModelBean, taking the id from shopId and
 * the description from shopName, with "" when either is null. It can also be passed through a
 * Parcel. writeToParcel writes the five strings, then a presence flag for accounts, then the list,
 * handing each item to ShopPayAccountItemModel's own writeToParcel. CREATOR reads that exact
 * sequence back.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.set

import android.os.Parcel
import android.os.Parcelable
import com.tortarel.jht.basemodule.model.DFModelBean

data class ShopPayAccountModel(
        val shopId: String? = "",
        val shopName: String? = "",
        val coId: String? = "",
        val shopSite: String? = "",
        val shopType: String? = "",
        val accounts: ArrayList<ShopPayAccountItemModel>? = ArrayList()
) : DFModelBean(), Parcelable {
    override fun getIdStr(): String = shopId ?: ""

    override fun getDescription(): String = shopName ?: ""

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(shopId)
        writeString(shopName)
        writeString(coId)
        writeString(shopSite)
        writeString(shopType)
        // Null marker, then size followed by each item
        val list = accounts
        // A flag of 0 means a null list. An empty list writes 1 then size 0, so it is restored as
        // empty, not null. For example, two accounts write 1, 2, then two records of six strings
        // each.
        if (list == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(list.size)
            list.forEach { it.writeToParcel(this, flags) }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShopPayAccountModel> = object : Parcelable.Creator<ShopPayAccountModel> {
            override fun createFromParcel(source: Parcel): ShopPayAccountModel {
                val shopId = source.readString()
                val shopName = source.readString()
                val coId = source.readString()
                val shopSite = source.readString()
                val shopType = source.readString()
                // This matches the flag from writeToParcel: 0 restores null, and any other value
                // is treated as a list that is present.
                val accounts = if (source.readInt() == 0) {
                    null
                } else {
                    val size = source.readInt()
                    // Items are read inline through the item CREATOR, so each one uses up its six
                    // strings before the next item starts.
                    ArrayList<ShopPayAccountItemModel>(size).apply {
                        repeat(size) { add(ShopPayAccountItemModel.CREATOR.createFromParcel(source)) }
                    }
                }
                return ShopPayAccountModel(shopId, shopName, coId, shopSite, shopType, accounts)
            }

            override fun newArray(size: Int): Array<ShopPayAccountModel?> = arrayOfNulls(size)
        }
    }
}
