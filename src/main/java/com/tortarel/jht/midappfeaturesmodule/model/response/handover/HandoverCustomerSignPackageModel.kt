/*
 * Gathers a customer sign package (id lists, totals, a settlement flag and item models) into one
 * Parcelable. writeToParcel and the Parcel constructor share a fixed field order. The nullable
 * Boolean and item list each carry a presence marker, and each item goes through the item class's
 * own parcel methods, so both layouts must stay in step.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.handover

import android.os.Parcel
import android.os.Parcelable

data class HandoverCustomerSignPackageModel(
	val oIds: ArrayList<String>? = arrayListOf(),//子订单单据编号
	val ioIds: ArrayList<String>? = arrayListOf(),//子出库单单据编号
	val totalOrderWaitAmount: String? = "",//订单应收总金额
	val totalInoutWaitAmount: String? = "",//出库单应付总金额
	val isInoutSettle: Boolean? = false,//是否结算过
	val unSettleInoutQty: String? = "",//未核销出库单数量
	val items: ArrayList<HandoverCustomerSignPackageItemModel>? = arrayListOf()
) : Parcelable {

	constructor(parcel: Parcel) : this(
		parcel.createStringArrayList(),
		parcel.createStringArrayList(),
		parcel.readString(),
		parcel.readString(),
		// a leading 0 marks a null value, otherwise the value follows
		if (parcel.readInt() == 0) null else parcel.readInt() != 0,
		parcel.readString(),
		if (parcel.readInt() == 0) {
			null
		} else {
			// The size follows the marker, so marker 1 with size 0 gives an empty list, which is
			// distinct from null.
			val size = parcel.readInt()
			val list = ArrayList<HandoverCustomerSignPackageItemModel>(size)
			for (i in 0 until size) {
				// Each item reads exactly its eight strings, which leaves the parcel positioned at
				// the next item.
				list.add(HandoverCustomerSignPackageItemModel.CREATOR.createFromParcel(parcel))
			}
			list
		}) {
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeStringList(oIds)
		parcel.writeStringList(ioIds)
		parcel.writeString(totalOrderWaitAmount)
		parcel.writeString(totalInoutWaitAmount)
		// For example, false is written as 1,0, true as 1,1 and null as a lone 0.
		isInoutSettle?.let {
			parcel.writeInt(1)
			parcel.writeInt(if (it) 1 else 0)
		} ?: parcel.writeInt(0)
		parcel.writeString(unSettleInoutQty)
		items?.let {
			parcel.writeInt(1)
			parcel.writeInt(it.size)
			for (element in it) {
				// Writing through the item itself keeps this in step with the item CREATOR used
				// when reading.
				element.writeToParcel(parcel, flags)
			}
		} ?: run {
			parcel.writeInt(0)
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<HandoverCustomerSignPackageModel> {
		override fun createFromParcel(parcel: Parcel): HandoverCustomerSignPackageModel {
			return HandoverCustomerSignPackageModel(parcel)
		}

		override fun newArray(size: Int): Array<HandoverCustomerSignPackageModel?> {
			return arrayOfNulls(size)
		}
	}
}
