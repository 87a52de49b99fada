/*
 * Carries one order's handover scan figures as nullable strings and moves them between Android
 * components through a Parcel. writeToParcel writes the six fields in declaration order, and
 * CREATOR reads them back in that same order. Adding or reordering a field therefore needs both
 * sides changed together.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.handover

import android.os.Parcel
import android.os.Parcelable

/**
 * oId: 订单号
 * payAmount:应退款金额
 * paidAmount:已退款金额
 * waitPayAmount:待退款金额
 * saleQty: 设备+厂商 出库
 * returnQty:设备+厂商 入库
 */
data class HandoverScanOrderInfoModel(
        val oId: String?="",
        val payAmount: String?="",
        val paidAmount: String?="",
        val waitPayAmount: String?="",
        val saleQty: String?="",
        val returnQty: String?=""
):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(oId)
        dest.writeString(payAmount)
        dest.writeString(paidAmount)
        dest.writeString(waitPayAmount)
        dest.writeString(saleQty)
        dest.writeString(returnQty)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HandoverScanOrderInfoModel> = object : Parcelable.Creator<HandoverScanOrderInfoModel> {
            override fun createFromParcel(parcel: Parcel): HandoverScanOrderInfoModel {
                // A null field written to the Parcel reads back as null, not as the empty-string
                // default.
                return HandoverScanOrderInfoModel(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<HandoverScanOrderInfoModel?> {
                return arrayOfNulls(size)
            }
        }
    }

}
