/*
 * Carries the open-status reply as seven nullable strings and derives display text and flags by
 * comparing them against fixed literals. The derived getters are recomputed on each call and are
 * not parceled. Only the seven constructor fields go through the Parcel, in declaration order, and
 * createFromParcel reads them back by position.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.payment

import android.os.Parcel
import android.os.Parcelable

data class HFOpenStatusModel(
    val type: String? = "",
    val created: String? = "",
    val status: String? = "",
    val statusText: String? = "",
    val msg: String? = "",

    /**
     * bankAcctType了解一下（所属行账户类型：1.对公 2.对私）  带详解，我们行如果是对公，填1，行如果是对私，填2
     */
    val bankAcctType: String? = "",
    val merName: String? = ""
) : Parcelable {

    /**
     * Any type other than "person" shows as 企业, including null and "company".
     */
    val typeStr get() = if (type == "person") {
        "个人"
    } else {
        "企业"
    }

    //是否是个人、企业
    val isPerson get() = type == "person" && statusText != "未开通"
    /**
     * A model whose statusText is 未开通 counts as neither person nor company, so both flags can be
     * false at once.
     */
    val isCompany get() = type == "company" && statusText != "未开通"

    //是否是 银行开户类型 个人、企业
    val isBankTypePerson get() = bankAcctType == "2"
    val isBankTypeCompany get() = bankAcctType == "1"

    //是否是 审核结果 审核中、未通过、已通过
    val isStatusUnderReview get() = statusText == "审核中"
    val isStatusNotApproved get() = statusText == "未通过"
    val isStatusApproved get() = statusText == "已通过"


    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(created)
        dest.writeString(status)
        dest.writeString(statusText)
        dest.writeString(msg)
        dest.writeString(bankAcctType)
        dest.writeString(merName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HFOpenStatusModel> {
        /**
         * Reads back in writeToParcel order. A field written as null comes back as null, not the
         * "" default.
         */
        override fun createFromParcel(parcel: Parcel): HFOpenStatusModel {
            return HFOpenStatusModel(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<HFOpenStatusModel?> {
            return arrayOfNulls(size)
        }
    }
}
