/*
 * Holds one bank card's account, bank name and enabled flag as nullable strings, and lets it
 * travel between Android components as a Parcelable.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.user

import android.os.Parcel
import android.os.Parcelable

//银行卡信息表
data class BankAccountModel(
    val account: String? = "",
    val bankName: String? = "",
    val enabled: String? = ""
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BankAccountModel> =
            object : Parcelable.Creator<BankAccountModel> {
                // Reads the three strings in the order writeToParcel writes them, so changing one
                // order without the other silently swaps fields.
                override fun createFromParcel(parcel: Parcel) = BankAccountModel(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )

                override fun newArray(size: Int) = arrayOfNulls<BankAccountModel>(size)
            }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(account)
            writeString(bankName)
            writeString(enabled)
        }
    }
}
