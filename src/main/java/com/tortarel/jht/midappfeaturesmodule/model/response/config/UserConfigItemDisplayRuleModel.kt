package com.tortarel.jht.midappfeaturesmodule.model.response.config

/**
 * desc   : 用户设置规则
 */
data class UserConfigItemDisplayRuleModel(
    //展示库存设置规则
    val inventorySetting: Boolean,
    //采购员是否显示销售价
    val purchaserShowSalePrice: Boolean,
    //展示货位设置
    val showBin: Boolean,
    //显示成本价
    val showPrice: Boolean,
    //展示供应商设置
    val showSupplier: Boolean
)
