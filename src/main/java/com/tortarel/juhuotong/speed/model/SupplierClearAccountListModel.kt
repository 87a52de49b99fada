/*
 * Carries a start and end time plus selected debt and sent statuses as a Parcelable. Each status
 * list is written as a count followed by constant names and is rebuilt in the same order on read.
 */
package com.tortarel.juhuotong.speed.model

import android.os.Parcel
import android.os.Parcelable
import com.tortarel.juhuotong.speed.ui.supplier.DFSupplierClearAccountListFilter.DebtStatus
import com.tortarel.juhuotong.speed.ui.supplier.DFSupplierClearAccountListFilter.SentStatus

data class SupplierClearAccountListModel(
	val startTime: String,
	val endTime: String,
	val debtList: ArrayList<DebtStatus>,
	val sentList: ArrayList<SentStatus>
) : Parcelable {

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(startTime)
		parcel.writeString(endTime)
		// Each list goes in as its size, then one name per entry. createFromParcel reads strings,
		// ints and names in exactly this order, so both methods must change together.
		debtList.apply {
			parcel.writeInt(size)
			forEach {
				parcel.writeString(it.name)
			}
		}
		sentList.apply {
			parcel.writeInt(size)
			forEach {
				parcel.writeString(it.name)
			}
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<SupplierClearAccountListModel> {
		override fun createFromParcel(parcel: Parcel): SupplierClearAccountListModel {
			return SupplierClearAccountListModel(
				parcel.readString()!!,
				parcel.readString()!!,
				arrayListOf<DebtStatus>().apply {
					val size = parcel.readInt()
					repeat(size) {
						val value = parcel.readString()!!
						// valueOf throws IllegalArgumentException if a stored name matches no
						// DebtStatus constant.
						add(DebtStatus.valueOf(value))
					}
				},
				arrayListOf<SentStatus>().apply {
					val size = parcel.readInt()
					repeat(size) {
						val value = parcel.readString()!!
						add(SentStatus.valueOf(value))
					}
				}
			)
		}

		override fun newArray(size: Int): Array<SupplierClearAccountListModel?> {
			return arrayOfNulls(size)
		}
	}
}
