/*
 * Holds eleven nullable strings of fund figures for one customer and makes them Parcelable by
 * position. createFromParcel reads the strings in constructor-parameter order, and writeToParcel
 * writes them in the same order, so adding, removing or reordering a field means changing both.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.customer

import android.os.Parcel
import android.os.Parcelable

/**
 * @Classname FundModel
 */
data class FundModel(
    var cusId:String? = null,
    var amount:String? = null,// 资金余额
    var ar:String? = null,// 应收
    var calcAr:String? = null,// 未结算业务应收
    var calcIoAr:String? = null,// 未结算单据应收
    var ap:String? = null,// 应付
    var ioAr:String? = null,
    var ioAp:String? = null,
    var maxAr:String? = null,// 最大赊欠
    var beginAr:String? = null,// 期初
    var paidAr:String? = null,// 已收
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FundModel> {
        override fun createFromParcel(parcel: Parcel): FundModel {
            // The arguments are positional: the first string read becomes cusId and the eleventh
            // becomes paidAr. A null written by writeString reads back as null.
            return FundModel(parcel.readString(),parcel.readString(),parcel.readString(),
                parcel.readString(),parcel.readString(),parcel.readString(),parcel.readString(),
                parcel.readString(),parcel.readString(),parcel.readString(),parcel.readString())
        }

        override fun newArray(size: Int): Array<FundModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The write order must stay cusId, amount, ar, calcAr, calcIoAr, ap, ioAr, ioAp, maxAr,
     * beginAr, paidAr to match the reads in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(cusId)
        dest.writeString(amount)
        dest.writeString(ar)
        dest.writeString(calcAr)
        dest.writeString(calcIoAr)
        dest.writeString(ap)
        dest.writeString(ioAr)
        dest.writeString(ioAp)
        dest.writeString(maxAr)
        dest.writeString(beginAr)
        dest.writeString(paidAr)
    }


}
