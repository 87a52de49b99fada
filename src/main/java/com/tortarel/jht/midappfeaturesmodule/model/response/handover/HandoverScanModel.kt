/*
 * Holds one handover scan record (ids, customer details, quantities, stall and customer status,
 * optional nested order info) as nullable strings, so it can be passed between Android components
 * through a Parcel. The secondary constructor reads values in exactly the order writeToParcel
 * writes them, then a 0/1 flag that says whether a nested order info follows. CREATOR hands that
 * constructor to the framework. Adding, removing or reordering a field means changing both sides
 * together, or every later value lands in the wrong property.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.handover

import android.os.Parcel
import android.os.Parcelable

/**
 * Built directly, omitted fields default to empty strings; built from a Parcel, a written null
 * stays null. The four var quantity and status-text fields can be changed after creation and still
 * count in equals and hashCode.
 */
data class HandoverScanModel(
    val ghId: String? = "",
    val ghiId: String? = "",
    val batchNo: String? = "",
    val cusId: String? = "",
    val cusName: String? = "",
    val py: String? = "",
    val cusAmount: String? = "",
    val cusIoAr: String? = "",
    val cusAr: String? = "",
    val mobile: String? = "",
    val lId: String? = "",
    val lcName: String? = "",
    val remark: String? = "",
    val ioRemark: String? = "",
    val oId: String? = "",
    val ioId: String? = "",
    val ioQty: String? = "",
    val ioDate: String? = "",
    val packQty: String? = "",
    var stallReceiveQty: String? = "",
    var stallUnReceiveQty: String? = "",
    val stallStatus: String? = "",
    val customerReceiveQty: String? = "",
    var customerUnReceiveQty: String? = "",
    val customerStatus: String? = "",
    var customerStatusText: String? = "",
    val isInoutSettle: String? = "",
    val orderInfo: HandoverScanOrderInfoModel? = null,
) : Parcelable {
    /**
     * Reads 27 strings in declaration order, ghId first and isInoutSettle last, matching
     * writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) {
            // A flag of 0 means orderInfo was null when written, so nothing more is read for it.
            null
        } else {
            // Any nonzero flag means the nested model's fields come next in the same parcel.
            HandoverScanOrderInfoModel.CREATOR.createFromParcel(parcel)
        },
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ghId)
        parcel.writeString(ghiId)
        parcel.writeString(batchNo)
        parcel.writeString(cusId)
        parcel.writeString(cusName)
        parcel.writeString(py)
        parcel.writeString(cusAmount)
        parcel.writeString(cusIoAr)
        parcel.writeString(cusAr)
        parcel.writeString(mobile)
        parcel.writeString(lId)
        parcel.writeString(lcName)
        parcel.writeString(remark)
        parcel.writeString(ioRemark)
        parcel.writeString(oId)
        parcel.writeString(ioId)
        parcel.writeString(ioQty)
        parcel.writeString(ioDate)
        parcel.writeString(packQty)
        parcel.writeString(stallReceiveQty)
        parcel.writeString(stallUnReceiveQty)
        parcel.writeString(stallStatus)
        parcel.writeString(customerReceiveQty)
        parcel.writeString(customerUnReceiveQty)
        parcel.writeString(customerStatus)
        parcel.writeString(customerStatusText)
        parcel.writeString(isInoutSettle)
        // The flag goes before the nested data so the reader knows whether to parse it; a null
        // orderInfo writes only the int 0.
        if (orderInfo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            orderInfo.writeToParcel(parcel, flags)
        }
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field Parcelable lookup
     * expects.
     */
    companion object CREATOR : Parcelable.Creator<HandoverScanModel> {
        override fun createFromParcel(parcel: Parcel): HandoverScanModel {
            return HandoverScanModel(parcel)
        }

        /**
         * Returns an array of the given size with every slot null, for the framework to fill.
         */
        override fun newArray(size: Int): Array<HandoverScanModel?> {
            return arrayOfNulls(size)
        }
    }
}
