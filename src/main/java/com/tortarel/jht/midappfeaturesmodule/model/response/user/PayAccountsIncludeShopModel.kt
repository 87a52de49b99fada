/*
 * Describes a collection or payment account together with the shop it belongs to. It is a
 * DFModelBean, which supplies an id and display text, and also a Parcelable. writeToParcel and
 * CREATOR move the nine nullable strings in one fixed order, so the two must always change
 * together.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.user

import android.os.Parcel
import android.os.Parcelable

import com.tortarel.jht.basemodule.model.DFModelBean

//收付款账号信息-包含店铺信息
data class PayAccountsIncludeShopModel(
    val shopName: String? = "",
    val coId: String? = "",
    val shopSite: String? = "",
    val shopType: String? = "",
    val afId: String? = "",
    val payment: String? = "",
    val account: String? = "",
    val faId: String? = "",
    val shopId: String? = ""
) : DFModelBean(), Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PayAccountsIncludeShopModel> =
            object : Parcelable.Creator<PayAccountsIncludeShopModel> {
                // Reads are positional: the ninth string becomes shopId only because writeToParcel
                // writes shopId last.
                override fun createFromParcel(parcel: Parcel) = PayAccountsIncludeShopModel(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )

                override fun newArray(size: Int) =
                    arrayOfNulls<PayAccountsIncludeShopModel>(size)
            }
    }

    /**
     * Joins the shop and account so the same account in two shops gets distinct ids. For example,
     * shopId "12" and account "abc" give "12@@@###abc". A null part appears as the text "null"
     * through Kotlin string concatenation.
     */
    override fun getIdStr() = this.shopId + "@@@###" + this.account

    /**
     * Shows the account with its shop in parentheses. For example, account "abc" and shopName
     * "Main" give "abc(Main)", and a null shopName gives "abc(null)".
     */
    override fun getDescription() = this.account + "(" + this.shopName + ")"

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(shopName)
            writeString(coId)
            writeString(shopSite)
            writeString(shopType)
            writeString(afId)
            writeString(payment)
            writeString(account)
            writeString(faId)
            writeString(shopId)
        }
    }
}
