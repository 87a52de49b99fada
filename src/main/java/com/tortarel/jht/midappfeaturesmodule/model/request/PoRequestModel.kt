/*
 * Holds purchase-order search filters that can travel in a Parcel; text fields default to empty,
 * and both date bounds default to DateUtil.getNextDay(DateUtil.YMD, 0).
 */
package com.tortarel.jht.midappfeaturesmodule.model.request

import android.os.Parcelable
import com.tortarel.jht.basemodule.utils.DateUtil
import kotlinx.parcelize.Parcelize

/**
 * Parcelize writes only constructor properties, so any new filter must be declared here.
 */
@Parcelize
data class PoRequestModel(
    var poId: String? = "",// 采购单号
    var supplierId: String? = "",// 供应商编号
    var wmsCoId: String? = "",// 仓库编码
    var poDateStart: String? = DateUtil.getNextDay(DateUtil.YMD, 0),// 开搜索始日期 yyyy-MM-dd
    var poDateEnd: String? = DateUtil.getNextDay(DateUtil.YMD, 0),// 结束搜索日期 yyyy-MM-dd 不传时，默认当天
    var iId: String? = "",// 商家编码
    var skuId: String? = "",// 规格编码
    var remark: String? = "",// 备注
) : Parcelable
