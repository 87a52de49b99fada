/*
 * Holds one product line of an offline order as twelve nullable strings plus an optional list of
 * SKU models, and lets it cross Android process or component boundaries as a Parcelable.
 * writeToParcel writes every field in constructor order, and Creator reads them back positionally
 * in that same order, so adding, removing or reordering a field must change both sides together.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.order

import android.os.Parcel
import android.os.Parcelable

/**
 * 线下单商品 数据类
 */
data class BookOrderItemModel(

    var iId:String?="",

    var name:String?="",

    var pic:String?="",//商品图片

    var price:String?="",//商品售价

    var amount:String?="",//商品总额[外加]

    var qty:String?="",//商品数量

    var diffQty:String?="",//商品差异数量

    var minPrice:String?="",//商品最低可售价[外加]

    var maxPrice:String?="",//商品最高售价[外加]

    var minBasePrice:String?="",//商品最低成本价[外加]

    var maxBasePrice:String?="",//商品最高成本价[外加]

    var skuType:String?="",//skuType[外加]

    var skus:ArrayList<BookOrderSkuModel>?= ArrayList()//sku列表[外加]

):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The string order here must match the positional readString calls in createFromParcel, or
     * every later field is shifted.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(iId)
            writeString(name)
            writeString(pic)
            writeString(price)
            writeString(amount)
            writeString(qty)
            writeString(diffQty)
            writeString(minPrice)
            writeString(maxPrice)
            writeString(minBasePrice)
            writeString(maxBasePrice)
            writeString(skuType)
            // 0 marks a null list, 1 is followed by the size and the items
            skus.let {
                if (null == it) writeInt(0) else {
                    writeInt(1)
                    // The size is written before the items so the reader knows how many to read,
                    // e.g. two SKUs produce 1, 2, then both SKUs' data.
                    writeInt(it.size)
                    // Each SKU writes itself straight into the same parcel, so its data sits
                    // inline between this item's fields and whatever follows.
                    it.forEach {item ->
                        item.writeToParcel(dest,flags)
                    }
                }
            }
        }
    }

    class Creator : Parcelable.Creator<BookOrderItemModel> {
        override fun createFromParcel(parcel: Parcel): BookOrderItemModel {
            // The twelve readString results fill iId through skuType by position.
            return BookOrderItemModel(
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
                parcel.readString(),
                parcel.readString(),
                parcel.run {
                    // A 0 marker yields a null skus list, not the empty default.
                    if (readInt()==0) null else {
                        val size = parcel.readInt()
                        val result = ArrayList<BookOrderSkuModel>(size)
                        for (i in 0 until size) {
                            result.add(BookOrderSkuModel.CREATOR.createFromParcel(parcel))
                        }
                        result
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<BookOrderItemModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BookOrderItemModel> = Creator()
    }
}
