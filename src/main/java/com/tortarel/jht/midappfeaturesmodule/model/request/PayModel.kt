/*
 * Carries one payment record (ids, date, amount, method, creator, status, remark, and delete and
 * settle flags) and makes it Parcelable. Every string property is nullable, so the Parcel
 * constructor reads them without assertions. The class is open, but CREATOR always builds a plain
 * PayModel. A subclass that adds fields needs its own writeToParcel and CREATOR to keep them.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request

import android.os.Parcel
import android.os.Parcelable

open class PayModel(
    var payId: String? = null,
    var oId: String? = null,
    var payDate: String? = null,
    var amount: String? = null,
    var payment: String? = null,
    var outerPayId: String? = null,
    var creatoName: String? = null,
    var isDel: Boolean = false,
    var status: String? = null,
    var remark: String? = null,
    var isSettle: Boolean = false,
    var settleId: String? = null
) : Parcelable {
    /**
     * Reads fields by position in the order writeToParcel uses: seven strings, isDel, two strings,
     * isSettle, then settleId.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()!=0,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()!=0,
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(payId)
        parcel.writeString(oId)
        parcel.writeString(payDate)
        parcel.writeString(amount)
        parcel.writeString(payment)
        parcel.writeString(outerPayId)
        parcel.writeString(creatoName)
        // Each boolean is written as 1 or 0, and the constructor maps any non-zero int back to
        // true.
        parcel.writeInt(if (isDel) 1 else 0)
        parcel.writeString(status)
        parcel.writeString(remark)
        parcel.writeInt(if (isSettle) 1 else 0)
        parcel.writeString(settleId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PayModel> {
        override fun createFromParcel(parcel: Parcel): PayModel {
            return PayModel(parcel)
        }

        override fun newArray(size: Int): Array<PayModel?> {
            return arrayOfNulls(size)
        }
    }

}
