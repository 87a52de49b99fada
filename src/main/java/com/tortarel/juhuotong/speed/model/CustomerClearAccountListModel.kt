/*
 * Holds the customer clear-account list filter: a start and an end time pair, debt-status and
 * sent-status selections, and chosen shops, and lets it pass through a Parcel. writeToParcel
 * writes the two pairs as Serializable, then each list as its size followed by its items. Debt and
 * sent statuses are written as enum names, and shops as Parcelables. createFromParcel must read
 * these in exactly that order, or every later value is read from the wrong position.
 */
package com.tortarel.juhuotong.speed.model

import android.os.Parcel
import android.os.Parcelable
import com.tortarel.jht.basemodule.model.DFModelBeanImpl
import com.tortarel.juhuotong.speed.ui.customer.DFCustomerClearAccountListFilter
import java.util.ArrayList

/**
 * 功能描述:客户清账 - 清账列表 过滤实体
 */
data class CustomerClearAccountListModel(
    val startTime: Pair<String, String>,
    val endTime: Pair<String, String>,
    val debtList: ArrayList<DFCustomerClearAccountListFilter.DebtStatus>,
    val sentList: ArrayList<DFCustomerClearAccountListFilter.SentStatus>,
    var shopList: ArrayList<DFModelBeanImpl>
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(startTime)
        dest.writeSerializable(endTime)
        // The count goes first so the reader knows how many names follow. For example, two debt
        // statuses are written as 2 and then two names, and the reader repeats valueOf twice.
        dest.writeInt(debtList.size)
        debtList.forEach {
            dest.writeString(it.name)
        }
        dest.writeInt(sentList.size)
        sentList.forEach {
            dest.writeString(it.name)
        }
        dest.writeInt(shopList.size)
        shopList.forEach {
            dest.writeParcelable(it, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<CustomerClearAccountListModel> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): CustomerClearAccountListModel {
            val startTime = parcel.readSerializable() as Pair<String, String>
            val endTime = parcel.readSerializable() as Pair<String, String>
            val debtSize = parcel.readInt()
            val debtList = ArrayList<DFCustomerClearAccountListFilter.DebtStatus>(debtSize)
            repeat(debtSize) {
                // valueOf throws if the string does not match a DebtStatus entry name, and the !!
                // throws if the string read is null.
                debtList.add(DFCustomerClearAccountListFilter.DebtStatus.valueOf(parcel.readString()!!))
            }
            val sentSize = parcel.readInt()
            val sentList = ArrayList<DFCustomerClearAccountListFilter.SentStatus>(sentSize)
            repeat(sentSize) {
                sentList.add(DFCustomerClearAccountListFilter.SentStatus.valueOf(parcel.readString()!!))
            }
            val shopSize = parcel.readInt()
            val shopList = ArrayList<DFModelBeanImpl?>(shopSize)
            repeat(shopSize) {
                // This class's class loader is passed so readParcelable can find the Parcelable
                // class of each shop entry.
                shopList.add(parcel.readParcelable(CustomerClearAccountListModel::class.java.classLoader))
            }
            return CustomerClearAccountListModel(startTime, endTime, debtList, sentList, shopList as ArrayList<DFModelBeanImpl>)
        }

        override fun newArray(size: Int): Array<CustomerClearAccountListModel?> {
            return arrayOfNulls(size)
        }

    }

}
