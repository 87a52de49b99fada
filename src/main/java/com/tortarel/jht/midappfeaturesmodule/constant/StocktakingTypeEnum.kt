package com.tortarel.jht.midappfeaturesmodule.constant

/**
 * 盘点类型
 */
enum class StocktakingTypeEnum(val des:String) {

    /**
     * 按款盘点
     */
    INVENTORY_SKU("按款盘点"),

    /**
     * 整仓盘点
     */
    WAREHOUSE("整仓盘点"),
}
