/*
 * Holds one line of a customer sign package as eight nullable strings and makes it Parcelable so
 * Android can pass it between components. The Parcel constructor reads the fields back in the same
 * order that writeToParcel writes them.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.handover

import android.os.Parcel
import android.os.Parcelable

data class HandoverCustomerSignPackageItemModel(
	val oId: String? = "",//订单单据编号
	val ioId: String? = "",//出库单单据编号
	val ioDate: String? = "",//出库单日期
	val batchNo: String? = "",//批号
	val lId: String? = "",//仓库Id
	val payAmount: String? = "",
	val paidAmount: String? = "",
	val ioQty: String? = ""
) : Parcelable {
	/**
	 * A null written by writeString comes back as null here, not as the empty-string default.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString()) {
	}

	/**
	 * The order here must match the Parcel constructor, because reordering either side shifts
	 * every later value.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(oId)
		parcel.writeString(ioId)
		parcel.writeString(ioDate)
		parcel.writeString(batchNo)
		parcel.writeString(lId)
		parcel.writeString(payAmount)
		parcel.writeString(paidAmount)
		parcel.writeString(ioQty)
	}

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * Because the companion is named CREATOR, Android's Parcelable lookup finds it as a static
	 * field of that name.
	 */
	companion object CREATOR : Parcelable.Creator<HandoverCustomerSignPackageItemModel> {
		override fun createFromParcel(parcel: Parcel): HandoverCustomerSignPackageItemModel {
			return HandoverCustomerSignPackageItemModel(parcel)
		}

		override fun newArray(size: Int): Array<HandoverCustomerSignPackageItemModel?> {
			return arrayOfNulls(size)
		}
	}
}
