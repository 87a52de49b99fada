/*
 * Holds one customer label with its selection and system flags, and passes it between Android
 * components as a Parcelable. writeToParcel and Creator must keep the same field order, and each
 * nullable Boolean travels as a presence int plus a value int.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.customer

import android.os.Parcel
import android.os.Parcelable

data class CustomerLabelModel @JvmOverloads constructor(@Deprecated("客户标签Id", ReplaceWith("label"))
                              val id: String? = "", //客户标签Id
                              var label: String? = "",  //客户标签名称
                              var isBind: Boolean? = false, //是否选中
                              var isSys:Boolean? = false,//是否是系统标签
                              var description:String? = ""//描述
                              ,var localClickHint:String? = ""//本地操作问题提示语
): Parcelable,Cloneable {
    /**
     * Shallow data-class copy; reassigning fields of the clone leaves the original unchanged.
     */
    override fun clone(): CustomerLabelModel {
        return copy()

    }
    override fun describeContents()=0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(id)
            writeString(label)
            // Null becomes a single 0; true becomes 1 then 1, and false becomes 1 then 0.
            if(isBind==null) {
                writeInt(0)
            }else {
                writeInt(1)
                writeInt(if (isBind!!) 1 else 0)
            }
            if(isSys==null) {
                writeInt(0)
            }else {
                writeInt(1)
                writeInt(if (isSys!!) 1 else 0)
            }
            writeString(description)
            writeString(localClickHint)
        }
    }

    class Creator : Parcelable.Creator<CustomerLabelModel> {
        override fun createFromParcel(parcel: Parcel): CustomerLabelModel {

            // Reads in write order; a Boolean's second int is read only when its presence int is
            // nonzero.
            return CustomerLabelModel(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CustomerLabelModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomerLabelModel> = Creator()
    }
}
