package com.tortarel.jht.midappfeaturesmodule.event

/**
 * 采购商-供应商-交易流水查询时间参数
 * @param timeType 时间类型：1：今天，2：昨天，3：最近7天，4：最近30天或自定义时间
 * @param isF2A 是否F2A请求
 * @param startTimeStr 开始时间
 * @param endTimeStr 结束时间
 */
data class PurchaserTransactionFlowTimeEvent(
    val timeType: Int = TYPE_LAST7DAYS,
    val isF2A: Boolean = true,
    val startTimeStr: String = "",
    val endTimeStr: String = "",
) {

    /**
     * Joins both bounds with "~" and no spaces, even when either bound is blank.
     */
    val timeStr: String
        get() = "$startTimeStr~$endTimeStr"

    val isCustomTime: Boolean
        get() {
            // Compares only timeType; startTimeStr and endTimeStr are not checked.
            return TYPE_CUSTOM == timeType
        }

    companion object {
        /**
         * 今天
         */
        const val TYPE_TODAY = 1

        /**
         * 昨天
         */
        const val TYPE_YESTERDAY = 2

        /**
         * 最近7天
         */
        const val TYPE_LAST7DAYS = 3

        /**
         * 最近30天
         */
        const val TYPE_LAST30DAYS = 4

        /**
         * 自定义时间
         */
        const val TYPE_CUSTOM = 4
    }

}
