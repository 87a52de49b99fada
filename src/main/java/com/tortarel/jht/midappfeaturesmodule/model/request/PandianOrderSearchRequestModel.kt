/*
 * Holds the filters for a stocktaking-order search and lets them travel between Android components
 * as a Parcelable. By default the search covers the "近7天" range, with status limited to
 * "WaitConfirm". The range runs from beginDate, computed by DateUtil.getNextDay with offset -6, to
 * endDate, computed with offset 0. writeToParcel writes each field by position and the Parcel
 * constructor reads them back in that same order, so both must change together.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request

import android.os.Parcel
import android.os.Parcelable
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.midappfeaturesmodule.constant.StocktakingTypeEnum

data class PandianOrderSearchRequestModel(
    var stockType: String = StocktakingTypeEnum.INVENTORY_SKU.des,
    var isDefaultSearch: Boolean = false,
    val statuss: ArrayList<String> = arrayListOf("WaitConfirm"),
    var ioId: String? = null,// 盘点单号
    var wmsCoId: String? = null,//仓库id
    var iIds: ArrayList<String>? = null,//品牌id
    var skuIds: ArrayList<String>? = null,//货品msyId
    var creatorName: String? = null,//创建人
    var creator: String? = null,//创建人id
    var goodsStr: String? = null,//名称 编码
    var wmsName: String? = null,//仓库

    var dateStr: String = "近7天",//日期选择
    var beginDate: String = DateUtil.getNextDay(DateUtil.YMD, -6), //开始日期
    var endDate: String = DateUtil.getNextDay(DateUtil.YMD, 0), //结束日期

    ) : Parcelable {
    /**
     * The non-null assertions mean stockType, statuss, dateStr, beginDate and endDate must not be
     * null in the parcel, or a NullPointerException is thrown. The other strings and lists may
     * come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.createStringArrayList()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.createStringArrayList(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(stockType)
        // The flag is stored as an int: true becomes 1 and false becomes 0. The constructor treats
        // any non-zero value as true.
        parcel.writeInt(if (isDefaultSearch) 1 else 0)
        // The status list is written even when it is empty, because the constructor asserts it is
        // non-null on read.
        parcel.writeStringList(statuss)
        parcel.writeString(ioId)
        parcel.writeString(wmsCoId)
        parcel.writeStringList(iIds)
        parcel.writeStringList(skuIds)
        parcel.writeString(creatorName)
        parcel.writeString(creator)
        parcel.writeString(goodsStr)
        parcel.writeString(wmsName)
        parcel.writeString(dateStr)
        parcel.writeString(beginDate)
        parcel.writeString(endDate)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Android framework looks up the companion named CREATOR to rebuild instances, and that
     * rebuild goes through the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<PandianOrderSearchRequestModel> {
        override fun createFromParcel(parcel: Parcel): PandianOrderSearchRequestModel {
            return PandianOrderSearchRequestModel(parcel)
        }

        override fun newArray(size: Int): Array<PandianOrderSearchRequestModel?> {
            return arrayOfNulls(size)
        }
    }
}
