/*
 * Builds the settle-bills parameter map from the screen's filter state and ignores the incoming
 * String. It adds the customer name, an arType chosen by clear mode, a begin and end date, status
 * lists gathered from the filter tree, and the page number. It returns the built map, which the
 * fetcher then posts.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelselectpop.TopModelSelectPopModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils
import io.reactivex.rxjava3.functions.Function

internal class SettlementApiGetSettleBillsParamsBuilder constructor(
    private val cusName: String,
    private val clearModel: Boolean?,
    private val selectDateType: String,
    private val beginDate: String,
    private val endDate: String,
    private val filterList: ArrayList<TopModelSelectPopModel>,
    private val current: Int
) : Function<String, MutableMap<String, Any?>> {
    override fun apply(it: String): MutableMap<String, Any?> {
        val utils = JsonParamsUtils.builder().addDataParam("cusName", cusName)
        //清账模式传io，否则传sale
        utils.addDataParam("arType", if (clearModel == true) "io" else "sale")

        // Preset labels must match exactly. The last-7-days preset uses day offsets -6 and 0,
        // which is seven days counting today, and the last-30-days preset uses -29 and 0. Any
        // other label sends beginDate and endDate as given.
        when (selectDateType) {
            "今天" -> utils.addDataParam("beginDate", DateUtil.getNextDay(DateUtil.YMD, 0))
                .addDataParam("endDate", DateUtil.getNextDay(DateUtil.YMD, 0))
            "昨天" -> utils.addDataParam("beginDate", DateUtil.getNextDay(DateUtil.YMD, -1))
                .addDataParam("endDate", DateUtil.getNextDay(DateUtil.YMD, -1))
            "近7天" -> utils.addDataParam("beginDate", DateUtil.getNextDay(DateUtil.YMD, -6))
                .addDataParam("endDate", DateUtil.getNextDay(DateUtil.YMD, 0))
            "近30天" -> utils.addDataParam("beginDate", DateUtil.getNextDay(DateUtil.YMD, -29))
                .addDataParam("endDate", DateUtil.getNextDay(DateUtil.YMD, 0))
            else -> utils.addDataParam("beginDate", beginDate)
                .addDataParam("endDate", endDate)
        }

        // Only top-level filter nodes with id statuss or payStatuss contribute, and each adds the
        // ids of its child nodes. Nodes with other ids are skipped, and duplicate child ids are
        // kept.
        val statuss = ArrayList<String>()
        val payStatuss = ArrayList<String>()
        filterList.forEach {
            when (it.id) {
                "statuss" -> //单据状态
                    it.nextNode.forEach { sec ->
                        statuss.add(sec.id)
                    }

                //清账模式下不收集往来方式，payStatuss传空列表
                "payStatuss" -> if (clearModel != true) {
                    it.nextNode.forEach { sec ->
                        payStatuss.add(sec.id)
                    }
                }
            }
        }
        // Both keys are always sent, as empty lists when nothing was selected, and payStatuss is
        // always empty in clear mode.
        utils.addDataParam("statuss", statuss)
        utils.addDataParam("payStatuss", payStatuss)


        utils.addPageParam(current)

        return utils.build()
    }

}
