/*
 * Holds one bank's code, name, first pinyin and mnemonic as non-null strings and makes it
 * Parcelable. writeToParcel and createFromParcel must handle the four fields in the same order,
 * because the Parcel is read back by position.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.payment

import android.os.Parcel
import android.os.Parcelable

/**
 * 所属汇付支持的银行
 */
data class HFBankModel(//银行隶属 DC 标准
    val code: String,

    //银行名称
    val name: String,

    val firstPingYin: String,

    val mnemonic: String
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(code)
        dest.writeString(name)
        dest.writeString(firstPingYin)
        dest.writeString(mnemonic)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HFBankModel> {
        /**
         * Reads the four strings back in the order writeToParcel wrote them. Each !! throws if a
         * read returns null, and writeToParcel cannot produce a null because the fields are
         * non-null.
         */
        override fun createFromParcel(parcel: Parcel): HFBankModel {
            return HFBankModel(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<HFBankModel?> {
            return arrayOfNulls(size)
        }
    }
}
