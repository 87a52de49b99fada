package com.tortarel.jht.midappfeaturesmodule.model.response

import com.tortarel.jht.midappfeaturesmodule.model.model.KeyValueModel
import java.util.ArrayList

/*
@文件说明: 自定义销售单价控制
 */
class SalePriceCtrlModel(
        /*启用状态 0:关闭 1:开启*/
        var enabled: Boolean? = false,
        /*允许开启权限的人*/
        val userIds: ArrayList<String>? = null,
        var userModels: ArrayList<UserModel>? = null,
        /*可选的销售单价模式列表*/
        val canSetPriceModes: ArrayList<KeyValueModel>? = null,
        /*销售单价模式 1:单据销售单价大于成本价 2:订单销售单价大于成本价*/
        var priceMode: KeyValueModel? = null) {

}
