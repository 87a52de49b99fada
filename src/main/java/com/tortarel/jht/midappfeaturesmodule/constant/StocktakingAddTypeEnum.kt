package com.tortarel.jht.midappfeaturesmodule.constant

/**
 * 盘点方式
 */
enum class StocktakingAddTypeEnum(val des:String) {
    /**
     * 增量修改
     */
    ADD("增量修改"),

    /**
     * 覆盖修改
     */
    OVERRIDE("覆盖修改"),
}
