/*
 * Holds the result of paying a sale order as one mutable, parcelable data class: customer,
 * warehouse, logistics, amounts, quantities, status, the payment methods and the stock notices.
 * writeToParcel writes thirty strings, then the two lists, then four more strings. The Creator
 * reads them back in that same order and passes them straight to the constructor by position.
 * Adding, removing or reordering a field means changing the constructor, writeToParcel and
 * createFromParcel together, or values land in the wrong properties.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.order

import android.os.Parcel
import android.os.Parcelable
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderPayTypeModel

/**
 * Every value, amounts and quantities included, is a nullable String. The empty-string defaults
 * apply only when the constructor is called without that argument, so a null written to a parcel
 * comes back as null, not "".
 */
data class SaleOrderPayResultModel(
        var oId: String? = "",
        var cusId: String? = "",
        var cusName: String? = "",
        var wmsCoId: String? = "",
        var wmsCoName: String? = "",
        var ioId: String? = "",
        var returnIoId: String? = "",
        var logisticsCompany: String? = "",
        var lcId: String? = "",
        var lId: String? = "",
        var remark: String? = "",
        var pic: String? = "",
        var orderDate: String? = "", // 日期
        var paidAmount: String? = "",
        var waitPayAmount: String? = "",
        var amount: String? = "",// 应付金额
        var payAmount: String? = "",// 本次支付
        var freeAmount: String? = "",
        var saleAmount: String? = "",
        var returnAmount: String? = "",
        var saleQty: String? = "",
        var returnQty: String? = "",
        var freight: String? = "",
        var checkoutType: String? = "",// 折扣类型
        var labelsMap: String? = "",// 标签
        var labels: String? = "",
        var status: String? = "",
        var confirmName: String? = "", // 确认人
        var payQrCode: String? = "", // 收款二维码
        var confirmUser: String? = "", // 收款确认人
        var pays: ArrayList<OrderPayTypeModel>? = null, // 支付方式
        var msgs: ArrayList<SkuOverStockModel>? = null, // 库存信息提醒
        var giftMsg: String? = "", // 赠品优惠
        var payFeeRateText: String? = "", // 使用组合支付时, 组合支付名称 及 收取 xx手续费
        var payFee: String? = "", // 使用组合支付时 手续费
        var totalQty: String?="", // 总下单数
): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SaleOrderPayResultModel> = Creator()
    }

    class Creator : Parcelable.Creator<SaleOrderPayResultModel> {
        override fun createFromParcel(parcel: Parcel): SaleOrderPayResultModel {
            // Each readString fills the next constructor parameter by position, so the thirty
            // calls here must match the first thirty writeString calls in writeToParcel, from oId
            // through confirmUser.
            return SaleOrderPayResultModel(parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(),
                    // a leading flag marks a null list, followed by the element count
                    if (parcel.readInt() == 0) null else parcel.readInt().let { count ->
                        ArrayList<OrderPayTypeModel>(count).apply {
                            // For a list of 2, the parcel holds 1, 2, then two serialized objects.
                            // A null list holds only 0, so no count is read for it.
                            repeat(count) {
                                // The cast throws ClassCastException if the parcel holds some
                                // other Serializable type at this position.
                                add(parcel.readSerializable() as OrderPayTypeModel)
                            }
                        }
                    },
                    if (parcel.readInt() == 0) null else parcel.readInt().let { count ->
                        ArrayList<SkuOverStockModel>(count).apply {
                            repeat(count) {
                                add(parcel.readSerializable() as SkuOverStockModel)
                            }
                        }
                    },
                    parcel.readString(),parcel.readString(),
                    parcel.readString(),parcel.readString()
            )
        }

        /**
         * Android calls this to size arrays of this type. The slots start null and are filled from
         * createFromParcel.
         */
        override fun newArray(size: Int): Array<SaleOrderPayResultModel?> {
            return arrayOfNulls(size)
        }
    }

    // Returns 0 because no field holds a file descriptor.
    override fun describeContents(): Int = 0

    // Write order is the read contract for createFromParcel: the strings in constructor order,
    // then pays, then msgs, then the four trailing strings.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(oId)
        dest.writeString(cusId)
        dest.writeString(cusName)
        dest.writeString(wmsCoId)
        dest.writeString(wmsCoName)
        dest.writeString(ioId)
        dest.writeString(returnIoId)
        dest.writeString(logisticsCompany)
        dest.writeString(lcId)
        dest.writeString(lId)
        dest.writeString(remark)
        dest.writeString(pic)
        dest.writeString(orderDate)
        dest.writeString(paidAmount)
        dest.writeString(waitPayAmount)
        dest.writeString(amount)
        dest.writeString(payAmount)
        dest.writeString(freeAmount)
        dest.writeString(saleAmount)
        dest.writeString(returnAmount)
        dest.writeString(saleQty)
        dest.writeString(returnQty)
        dest.writeString(freight)
        dest.writeString(checkoutType)
        dest.writeString(labelsMap)
        dest.writeString(labels)
        dest.writeString(status)
        dest.writeString(confirmName)
        dest.writeString(payQrCode)
        dest.writeString(confirmUser)

        // forEach returns Unit, which is not null, so the elvis branch runs only when pays itself
        // is null. The 1 or 0 is the flag createFromParcel reads before the count.
        pays?.run {
            dest.writeInt(1)
            dest.writeInt(size)
            forEach {
                dest.writeSerializable(it)
            }
        } ?: run {
            dest.writeInt(0)
        }

        // Written with the same flag, count and elements layout as pays. It must stay after pays
        // because createFromParcel reads the two lists in that order.
        msgs?.run {
            dest.writeInt(1)
            dest.writeInt(size)
            forEach {
                dest.writeSerializable(it)
            }
        } ?: run {
            dest.writeInt(0)
        }

        // These four fields come after the lists in the constructor, so they are written last to
        // match the final four readString calls.
        dest.writeString(giftMsg)
        dest.writeString(payFeeRateText)
        dest.writeString(payFee)
        dest.writeString(totalQty)

    }
}
