/*
 * Holds an order label's id and name and passes it between Android components as a Parcelable.
 * writeToParcel and the nested Creator must keep the same field order, and clone returns a
 * data-class copy.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.order

import android.os.Parcel
import android.os.Parcelable

data class CustomerOrderLabelModel(val labelId: String? = "", val labelName: String? = "") : Parcelable,Cloneable{

    /**
     * Writes labelId and then labelName; createFromParcel reads them back in that same order, so
     * any added field must go at the same position in both. Null values survive the round trip.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(labelId)
        dest.writeString(labelName)
    }

    override fun describeContents(): Int {
        return 0
    }

    public override fun clone(): CustomerOrderLabelModel {
        // copy() with no arguments gives a new instance with equal fields, so clone needs no cast
        // or try/catch.
        return this.copy()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomerOrderLabelModel> = Creator()
    }

    class Creator:Parcelable.Creator<CustomerOrderLabelModel>{
        override fun newArray(size: Int): Array<CustomerOrderLabelModel?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(parcel: Parcel): CustomerOrderLabelModel {
            return CustomerOrderLabelModel(parcel.readString(),parcel.readString())
        }

    }



}
