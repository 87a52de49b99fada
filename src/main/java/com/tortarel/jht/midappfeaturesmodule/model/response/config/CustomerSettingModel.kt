/*
 * Customer flags default to true, while billAlert, defaultLevel and verifyFields stay null unless
 * set; unlike BillAlertModel, this class is not Serializable.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.config

class CustomerSettingModel(
    var saleOrderShowAr: Boolean? = true, //是否允许客户录单只看本单
    var customerMsg: Boolean? = true, //信用额度计算
    var customerBill: Boolean? = true, //账单计算
    var billAlert: BillAlertModel? = null, //账单计算量
    var defaultLevel: String? = null, //默认账期
    val verifyFields: ArrayList<CustomerVerifyFieldsModel>? = null
)
