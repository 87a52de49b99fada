/*
 * Requests export files and downloads files. Every export method passes an export type name and a
 * condition map to the private export, which posts both to the one getfileurl endpoint and reads
 * the reply as ExportSettleBillModel. The booked-order report builds its condition from a request
 * model by a Gson round trip and strips paging and sort keys first. getMay is separate: it GETs
 * any URL and hands fileName to fileConversion, yielding a Uri.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.file

import android.net.Uri

import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.utils.gson.GsonFactory
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.dataConversion
import com.tortarel.jht.basemodule.utils.net.callback.fileConversion
import com.tortarel.jht.midappfeaturesmodule.model.request.BookReportRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.response.ExportSettleBillModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils

import com.google.gson.reflect.TypeToken

import io.reactivex.rxjava3.core.Maybe

import java.util.HashMap

object ExportApi {

    /**
     * The condition holds only the settle bill id.
     */
    fun exportSupplierSettleBill(settleBillId: String): Maybe<ExportSettleBillModel> {
        return export("SupplierSettleBill", hashMapOf("settleBillId" to settleBillId))
    }

    /**
     * All four arguments go into the condition as strings under their own names.
     */
    fun exportSettleBill(cusId: String, settleBillId: String, beginDate: String, endDate: String): Maybe<ExportSettleBillModel> {
        return export("ExportAppSettleBill", hashMapOf(Pair("cusId", cusId), Pair("settleBillId", settleBillId), Pair("beginDate", beginDate), Pair("endDate", endDate)))
    }

    /**
     * 导出预定销量统计报表
     */
    fun exportGoodsReportOfBookOrder(isGoodAnalysis: Boolean, mRequestModel: BookReportRequestModel): Maybe<ExportSettleBillModel> {
        // An empty cusId is turned into null, so it is handled the same as a missing one.
        if (mRequestModel.cusId.isNullOrEmpty()) {
            mRequestModel.cusId = null
        }
        val json = GsonFactory.getSingletonGson().toJson(mRequestModel)
        // The JSON round trip gives a mutable map keyed by the serialised field names, which the
        // removals below depend on.
        val fromJson = GsonFactory.getSingletonGson().fromJson<HashMap<String, Any?>>(json, object : TypeToken<HashMap<String, Any?>>() {}.type)

        // 分页与排序字段不参与导出条件
        val maps = fromJson as HashMap<String, Any?>
        // HashMap.remove is a no-op for keys that are absent.
        maps.remove("pageIndex")
        maps.remove("pageSize")
        maps.remove("orderByFld")
        maps.remove("isAsc")
        // true selects "FairOrderSku", false selects "FairOrderCus"; both get the same condition.
        return export(if (isGoodAnalysis) "FairOrderSku" else "FairOrderCus", maps)

    }

    private fun export(exportType: String, condition: HashMap<String, Any?>): Maybe<ExportSettleBillModel> {
        return OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/export/getfileurl"))
                .params(JsonParamsUtils.builder()
                        .addDataParam("exportType", exportType)
                        .addDataParam("condition", condition)
                        .build())
                .build().rxJava
                .dataConversion<ExportSettleBillModel>()
    }

    /**
     * 导出订单明细
     */
    @JvmStatic
    fun exportOrderExcel(oId: String): Maybe<ExportSettleBillModel> {
        // The "oId" key is shared with the not-sent export; only the export type differs.
        return export("SaleOrderItem", hashMapOf("oId" to oId))
    }

    /**
     * 导出未出库商品
     */
    @JvmStatic
    fun exportNotSentGoodsExcel(oId: String): Maybe<ExportSettleBillModel> {
        return export("NotSentOrderItem", hashMapOf("oId" to oId))
    }

    /**
     * 下载文件
     */
    @JvmStatic
    fun getMay(url: String, fileName: String): Maybe<Uri> {
        return OkHttpUtils.get()
                .url(url)
                .build().rxJava
                .fileConversion(fileName)
    }
}
