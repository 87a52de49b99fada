package com.tortarel.jht.midappfeaturesmodule.model.response

/**
 * 文件：销售退货-单据退货限制功能
 */
class ReturnCtrlModel(
        /*1：启用;0：不启用*/
        var enabled: Boolean? = false,
        /*退货有效期 1天
*/      val day: String? = null,
        /*金额占实收比% 100观察期比例*/
        val percent: String? = null,
        /*1：关税；2：时间；3：不启用*/
        val mode: String? = null
)
