/*
 * Builds the request parameter map for the supplier statement list. It holds the supplier name, a
 * begin and end date, and the page number current. The dates are chosen from a preset label or
 * taken as given.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils

import io.reactivex.rxjava3.functions.Function

/**
 * 参数封装建造者
 */
internal class SupplierSettleBillParamsBuilder<T , R : Any>(
    private val supplierName: String,
    private val selectDateType: String,
    private val beginDate: String,
    private val endDate: String,
    private val current: Int
) :
    Function<String, MutableMap<String, Any?>> {
    /**
     * The input string is ignored, and all values come from the constructor.
     */
    override fun apply(it: String): MutableMap<String, Any?> {
        val jsonParamsUtils = JsonParamsUtils.builder().addDataParam("supplierName", supplierName)
        // Only these four exact labels select a preset and ignore beginDate and endDate. Any other
        // value, including an empty string, falls through to else.
        when (selectDateType) {
            "今天" -> {
                jsonParamsUtils.addDataParam("beginDate", DateUtil.getNextDay(DateUtil.YMD, 0)).addDataParam("endDate", DateUtil.getNextDay(DateUtil.YMD, 0))
            }
            "昨天" -> {
                jsonParamsUtils.addDataParam("beginDate", DateUtil.getNextDay(DateUtil.YMD, -1)).addDataParam("endDate", DateUtil.getNextDay(DateUtil.YMD, -1))
            }
            "近7天" -> {
                // Offsets -6 through 0 cover seven days counting today, and the 30-day case works
                // the same way with -29 through 0.
                jsonParamsUtils.addDataParam("beginDate", DateUtil.getNextDay(DateUtil.YMD, -6)).addDataParam("endDate", DateUtil.getNextDay(DateUtil.YMD, 0))
            }
            "近30天" -> {
                jsonParamsUtils.addDataParam("beginDate", DateUtil.getNextDay(DateUtil.YMD, -29)).addDataParam("endDate", DateUtil.getNextDay(DateUtil.YMD, 0))
            }
            else -> {
                // The caller's dates are passed through unvalidated, so their format and order are
                // the caller's responsibility.
                jsonParamsUtils.addDataParam("beginDate", beginDate).addDataParam("endDate", endDate)
            }
        }
        // The page parameter is added last, after the date parameters.
        return jsonParamsUtils.addPageParam(current).build()
    }
}
