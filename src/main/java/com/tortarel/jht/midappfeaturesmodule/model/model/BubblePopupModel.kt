/*
 * Carries a bubble popup's id, an optional layout resource id and optional return data, and makes
 * them Parcelable by hand. writeToParcel and createFromParcel must use the same fields in the same
 * order: id, then a presence flag for resLayoutId, then the value if present, then data.
 */
package com.tortarel.jht.midappfeaturesmodule.model.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 说明 : bubblePopup 关闭和打开所需model
 */
data class BubblePopupModel @JvmOverloads constructor(
    val id: String,
    /**
     * 对应DialogInstancePool getAppendDialogInstance传参
     */
    val resLayoutId: Int? = null,
    //关闭时 - 返回数据
    val data: Any? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.id)
        // 先写入是否存在的标记，再写入值
        val resLayoutId = this.resLayoutId
        // A 0 flag means null, so the reader checks the flag first and can tell null apart from
        // any real Int.
        if (resLayoutId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(resLayoutId)
        }
        // data must be a type that Parcel.writeValue supports, or writing throws.
        dest.writeValue(this.data)
    }

    companion object CREATOR : Parcelable.Creator<BubblePopupModel> {
        override fun createFromParcel(parcel: Parcel): BubblePopupModel {
            // Reads in the write order; the inner readInt runs only when the flag is not 0.
            return BubblePopupModel(parcel.readString()!!,if (parcel.readInt() == 0) null else parcel.readInt(),parcel.readValue(BubblePopupModel::class.java.classLoader))
        }

        override fun newArray(size: Int): Array<BubblePopupModel?> {
            return arrayOfNulls(size)
        }
    }

}
