/*
 * Defines a parcelable record of a purchase order with its fields, line items and UI flags.
 * writeToParcel writes each field in a fixed sequence, and CREATOR.createFromParcel reads the same
 * sequence back to rebuild the object. The two methods hold no shared state, but their orders must
 * match exactly: adding, removing or reordering a field in one without the other shifts every
 * later read. Nullable lists and the nullable Boolean are preceded by an int marker so that null
 * survives the round trip.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.config

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel

data class  PurchaseOrderSearchInoutModel(
    var ind:String?=null,
    var created:String?=null,
    var type:String?=null,
    var status:String?=null,
    var creatorName:String?=null,
    var ioId:String?=null,
    var oId:String?=null,
    var ioDate:String?=null,//单据日期
    var sellerId:String?=null,
    var receiverNameEn:String?=null,
    var whId:String?=null,//仓库ID
    var warehouse:String?=null,
    var linkCoId:String?=null,
    var linkWarehouse:String?=null,//源仓库
    var linkWhId:String?=null,
    var node:String?=null,
    var wmsCoId:String?=null,
    var coId:String?=null,
    var confirmUser:String?=null,//当前跟进人
    var paymentType:String?=null,//结算方式
    var waitpay:String?=null,
    var payAmount:String?=null,//预付货款
    var remark:String?=null,
    var wmsCoName:String?=null,
    var items:ArrayList<SkuCheckModel>? = null,
    var iIdItems:ArrayList<IIdItem>? = null,

    var selected:Boolean?=false,

    var sumQty:String = "0",
    var iIds:String = "",
    var msg:String = "",

    var disabledModify:Boolean =false
) : Parcelable {

    /**
     * Every field is written, including the UI-only ones near the end, so a copy read from the
     * parcel carries the same selection and lock state as the sender.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ind)
        parcel.writeString(created)
        parcel.writeString(type)
        parcel.writeString(status)
        parcel.writeString(creatorName)
        parcel.writeString(ioId)
        parcel.writeString(oId)
        parcel.writeString(ioDate)
        parcel.writeString(sellerId)
        parcel.writeString(receiverNameEn)
        parcel.writeString(whId)
        parcel.writeString(warehouse)
        parcel.writeString(linkCoId)
        parcel.writeString(linkWarehouse)
        parcel.writeString(linkWhId)
        parcel.writeString(node)
        parcel.writeString(wmsCoId)
        parcel.writeString(coId)
        parcel.writeString(confirmUser)
        parcel.writeString(paymentType)
        parcel.writeString(waitpay)
        parcel.writeString(payAmount)
        parcel.writeString(remark)
        parcel.writeString(wmsCoName)
        // Presence marker: a null list writes just 0, while a list of two items writes 1, then 2,
        // then two serialized entries. This keeps null distinct from an empty list, which writes 1
        // then 0.
        if(items==null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(items!!.size)
            items!!.forEach{
                // Passing each entry to writeSerializable only compiles if SkuCheckModel is
                // Serializable. The reader casts each entry back in the same order.
                parcel.writeSerializable(it)
            }
        }
        if(iIdItems==null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(iIdItems!!.size)
            iIdItems!!.forEach{
                // IIdItem entries are written in place with no own length or marker, so the reader
                // must consume exactly the bytes this call writes, via the IIdItem creator.
                it.writeToParcel(parcel, flags)
            }
        }
        // A tri-state value takes two ints: null writes 0 alone, false writes 1 then 0, and true
        // writes 1 then 1.
        if(selected==null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(if (selected!!) 1 else 0)
        }

        // These three properties are non-null with empty or "0" defaults, so a non-null string is
        // always written here; the reader relies on that for its non-null assertions.
        parcel.writeString(sumQty)
        parcel.writeString(iIds)
        parcel.writeString(msg)
        // Parcel has no Boolean writer used here, so true becomes 1 and false becomes 0.
        parcel.writeInt(if (disabledModify) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android parcel framework can find it as the static factory for this
     * class.
     */
    companion object CREATOR : Parcelable.Creator<PurchaseOrderSearchInoutModel> {
        override fun createFromParcel(parcel: Parcel): PurchaseOrderSearchInoutModel{
            val ind =parcel.readString()
            val created =parcel.readString()
            val type =parcel.readString()
            val status =parcel.readString()
            val creatorName =parcel.readString()
            val ioId =parcel.readString()
            val oId =parcel.readString()
            val ioDate =parcel.readString()
            val sellerId =parcel.readString()
            val receiverNameEn =parcel.readString()
            val whId =parcel.readString()
            val warehouse =parcel.readString()
            val linkCoId =parcel.readString()
            val linkWarehouse =parcel.readString()
            val linkWhId =parcel.readString()
            val node =parcel.readString()
            val wmsCoId =parcel.readString()
            val coId =parcel.readString()
            val confirmUser =parcel.readString()
            val paymentType =parcel.readString()
            val waitpay =parcel.readString()
            val payAmount =parcel.readString()
            val remark =parcel.readString()
            val wmsCoName =parcel.readString()
            var items : ArrayList<SkuCheckModel>? = null
            // Any non-zero marker means a list follows. A zero marker leaves items null, and no
            // size int is read.
            if(parcel.readInt()!=0){
                val size = parcel.readInt()
                items= ArrayList()
                for (k in 0 until size){
                    items.add(parcel.readSerializable() as SkuCheckModel)
                }
            }
            var iIdItems : ArrayList<IIdItem>? = null
            if(parcel.readInt()!=0){
                val size = parcel.readInt()
                iIdItems= ArrayList()
                for (k in 0 until size){
                    // parcelableCreator finds IIdItem's own CREATOR, so each entry reads exactly
                    // the bytes its writeToParcel produced.
                    iIdItems.add(parcelableCreator<IIdItem>().createFromParcel(parcel))
                }
            }
            // Mirrors the two-int encoding: a leading 0 yields null, and otherwise the second int
            // is non-zero for true.
            val selected : Boolean? =
            if(parcel.readInt()==0){
                null
            }else{
                parcel.readInt()!=0
            }
            // readString returns null only if null was written. The writer never writes null for
            // these three, so the assertions hold for parcels this class produced.
            val sumQty = parcel.readString()!!
            val iIds = parcel.readString()!!
            val msg = parcel.readString()!!
            val disabledModify = parcel.readInt() != 0

            // Arguments are positional and must follow the constructor's declaration order.
            // Swapping two same-typed strings would compile but silently put values in the wrong
            // fields.
            return PurchaseOrderSearchInoutModel(ind,created,type,status,creatorName,ioId,oId,ioDate,sellerId,receiverNameEn,whId,warehouse,linkCoId,linkWarehouse,linkWhId,node,wmsCoId,
                coId,confirmUser,paymentType,waitpay,payAmount,remark,wmsCoName,items,iIdItems,selected,sumQty,iIds,msg,disabledModify)
        }

        /**
         * Returns an array of nulls of the requested length, which the framework fills when it
         * unparcels arrays of this type.
         */
        override fun newArray(size: Int): Array<PurchaseOrderSearchInoutModel?> {
            return kotlin.arrayOfNulls(size)
        }
    }

}
