/*
 * Holds the filter criteria for a purchase in/out document search and carries them between Android
 * components as a Parcelable. writeToParcel stores the constructor fields in a fixed order, and
 * CREATOR rebuilds the object through the Parcel constructor, which reads them back in that same
 * order. The set-default helpers overwrite status or types with preset values. Equality, hashing
 * and toString cover every constructor field, but not the body property type.
 */
package com.tortarel.jht.midappfeaturesmodule.model.request

import android.os.Parcel
import android.os.Parcelable

import com.tortarel.jht.basemodule.utils.DateUtil

/**
 * The Parcel format and equals, hashCode and toString all depend on this parameter list, so any
 * field added or reordered here must be changed in all of them.
 */
data class PurchaseOrderSearchInOutRequestModel(
    var ioId: String? = null,
    var receiverNameEn: String? = "",
    var types: ArrayList<String>? = ArrayList(),//单据类型，如：采购进仓、加工进仓、采购退货
    var creator: String? = null, //创建人
    var status: String? = "Confirmed",  //状态：Confirmed、WaitConfirm、Cancelled
    var creatorName: String? = null, //创建人名称
    var iId: String? = null,
    var sellerId: String? = null,
    var skuId: String? = null,
    var goodsStr: String? = null,
    var wmsCoId: String? = null,
    var wmsName: String? = null,
    var whId: String? = null,
    var dateStr:String="近7天", // 日期范围描述
    var remark:String="", // 备注
    var beginDate:String=DateUtil.getNextDay(DateUtil.YMD, -6), // 开始日期
    var endDate:String=DateUtil.getNextDay(DateUtil.YMD, 0), // 结束日期
    var settleStatuss:ArrayList<String>?=ArrayList(),// 结算状态
    var labels:ArrayList<String> = java.util.ArrayList() //选中的标签
) : Parcelable {
    /**
     * Because type is declared in the body, equals and hashCode ignore it, and a copy rebuilt from
     * a Parcel always has it as null.
     */
    var type: String? = null //单据类型（单个），如：采购进仓、采购退货；不写入 Parcel

    /**
     * Reads values in exactly the order writeToParcel writes them; any mismatch shifts every later
     * value into the wrong field. The !! reads throw if a null was stored, though writeToParcel
     * only writes non-null values for those fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList(),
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
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.createStringArrayList(),
        parcel.createStringArrayList()!!
    ) {
    }


    /**
     * 设置默认状态
     */
    fun setDefaultStatus() {
        // Replaces the single default status with a comma-joined list of all three states.
        status = "Confirmed,WaitConfirm,Cancelled"
    }

    /**
     * 设置进仓默认类型
     */
    fun setInDefaultTypes() {
        // Creates the list first so that the let block below always runs, even when the field was
        // set to null.
        if (types == null) {
            types = ArrayList()
        }
        types?.let {
            // Clearing first makes repeated calls idempotent. Any previously chosen types are
            // dropped rather than merged, so after this call the list holds exactly the two
            // inbound types.
            it.clear()
            it.add("采购进仓")
            it.add("加工进仓")
        }


    }

    /**
     * 设置退货默认类型
     */
    fun setOutDefaultTypes() {
        if (types == null) {
            types = ArrayList()
        }
        // Same pattern as setInDefaultTypes, but this leaves a single return type.
        types?.let {
            it.clear()
            it.add("采购退货")
        }


    }

    override fun describeContents(): Int {
        // No file descriptors are written, so no special contents flag is needed.
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ioId)
        parcel.writeString(receiverNameEn)
        // A null list is written as a length of -1, which createStringArrayList reads back as
        // null, so a null types value survives the round trip.
        parcel.writeStringList(types)
        parcel.writeString(creator)
        parcel.writeString(status)
        parcel.writeString(creatorName)
        parcel.writeString(iId)
        parcel.writeString(sellerId)
        parcel.writeString(skuId)
        parcel.writeString(goodsStr)
        parcel.writeString(wmsCoId)
        parcel.writeString(wmsName)
        parcel.writeString(whId)
        parcel.writeString(dateStr)
        parcel.writeString(remark)
        parcel.writeString(beginDate)
        parcel.writeString(endDate)
        parcel.writeStringList(settleStatuss)
        parcel.writeStringList(labels)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PurchaseOrderSearchInOutRequestModel) return false

        if (ioId != other.ioId) return false
        if (receiverNameEn != other.receiverNameEn) return false
        // Lists compare element by element, so the same types in a different order count as
        // unequal.
        if (types != other.types) return false
        if (creator != other.creator) return false
        if (status != other.status) return false
        if (creatorName != other.creatorName) return false
        if (iId != other.iId) return false
        if (sellerId != other.sellerId) return false
        if (skuId != other.skuId) return false
        if (goodsStr != other.goodsStr) return false
        if (wmsCoId != other.wmsCoId) return false
        if (wmsName != other.wmsName) return false
        if (whId != other.whId) return false
        if (dateStr != other.dateStr) return false
        if (remark != other.remark) return false
        if (beginDate != other.beginDate) return false
        if (endDate != other.endDate) return false
        if (settleStatuss != other.settleStatuss) return false
        if (labels != other.labels) return false

        return true
    }

    override fun hashCode(): Int {
        // Each null field contributes 0, and 31 mixes the fields in order. It uses the same fields
        // as equals, so equal objects always hash alike.
        var result = ioId?.hashCode() ?: 0
        result = 31 * result + (receiverNameEn?.hashCode() ?: 0)
        result = 31 * result + (types?.hashCode() ?: 0)
        result = 31 * result + (creator?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (creatorName?.hashCode() ?: 0)
        result = 31 * result + (iId?.hashCode() ?: 0)
        result = 31 * result + (sellerId?.hashCode() ?: 0)
        result = 31 * result + (skuId?.hashCode() ?: 0)
        result = 31 * result + (goodsStr?.hashCode() ?: 0)
        result = 31 * result + (wmsCoId?.hashCode() ?: 0)
        result = 31 * result + (wmsName?.hashCode() ?: 0)
        result = 31 * result + (whId?.hashCode() ?: 0)
        result = 31 * result + dateStr.hashCode()
        result = 31 * result + remark.hashCode()
        result = 31 * result + beginDate.hashCode()
        result = 31 * result + endDate.hashCode()
        result = 31 * result + (settleStatuss?.hashCode() ?: 0)
        result = 31 * result + labels.hashCode()
        return result
    }

    override fun toString(): String {
        return "PurchaseOrderSearchInOutRequestModel(ioId=$ioId, receiverNameEn=$receiverNameEn, types=$types, creator=$creator, status=$status, creatorName=$creatorName, iId=$iId, sellerId=$sellerId, skuId=$skuId, goodsStr=$goodsStr, wmsCoId=$wmsCoId, wmsName=$wmsName, whId=$whId, dateStr=$dateStr, remark=$remark, beginDate=$beginDate, endDate=$endDate, settleStatuss=$settleStatuss, labels=$labels)"
    }

    /**
     * Android finds the creator through a static field named CREATOR, which this companion object
     * supplies.
     */
    companion object CREATOR : Parcelable.Creator<PurchaseOrderSearchInOutRequestModel> {
        override fun createFromParcel(parcel: Parcel): PurchaseOrderSearchInOutRequestModel {
            return PurchaseOrderSearchInOutRequestModel(parcel)
        }

        override fun newArray(size: Int): Array<PurchaseOrderSearchInOutRequestModel?> {
            // Android fills the returned array itself, so its slots start out null.
            return arrayOfNulls(size)
        }
    }

}
