/*
 * Carries one handover batch's counts, remark and scanned items between Android components through
 * a Parcel. writeToParcel writes the nine strings in declaration order, then a flag for the item
 * list, then the item count, then each item. createFromParcel reads back in exactly that order, so
 * adding or reordering a field means changing both sides together.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.handover

import android.os.Parcel
import android.os.Parcelable

/**
 * 功能描述:交接扫描
 **/
data class HandoverBatchDetailModel(
    val ghId: String? = "",//	String	任务id
    val batchNo: String? = "",// 批次号
    val lcName: String? = "",// 物流公司名称
    val remark: String? = "",// 	备注
    val packQty: String? = "",// 所有件数
    val stallReceiveQty: String? = "",// 摊位手动收件件数
    val stallUnReceiveQty: String? = "",// 摊位手动未收件件数
    val customerReceiveQty: String? = "",// 客户实收件数
    var customerUnReceiveQty: String? = "",// 客户实收未收件数
    val items: List<HandoverScanModel>? = ArrayList()
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(ghId)
        dest.writeString(batchNo)
        dest.writeString(lcName)
        dest.writeString(remark)
        dest.writeString(packQty)
        dest.writeString(stallReceiveQty)
        dest.writeString(stallUnReceiveQty)
        dest.writeString(customerReceiveQty)
        dest.writeString(customerUnReceiveQty)
        // A null list writes only the flag 0, while an empty list writes 1 followed by size 0, so
        // null and empty stay distinct after a round trip.
        if (items == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(items.size)
            items.forEach {
                // Each item writes its fields inline in the same parcel, and
                // HandoverScanModel.CREATOR must read them back in the same order.
                it.writeToParcel(dest, flags)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<HandoverBatchDetailModel> {
        override fun createFromParcel(parcel: Parcel): HandoverBatchDetailModel {
            return HandoverBatchDetailModel(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                // a 0 flag marks a null item list
                if (parcel.readInt() == 0) {
                    null
                } else {
                    // The count follows flag 1. For three items the reader sees 1, then 3, then
                    // three item records.
                    val size = parcel.readInt()
                    ArrayList<HandoverScanModel>(size).apply {
                        repeat(size) {
                            add(HandoverScanModel.CREATOR.createFromParcel(parcel))
                        }
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<HandoverBatchDetailModel?> {
            return arrayOfNulls(size)
        }
    }


}
