/*
 * Parcelable customer level record that builds its id string and its description from the level
 * fields.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response

import com.tortarel.jht.basemodule.model.DFModelBean
import kotlinx.parcelize.Parcelize

@Parcelize
data class CustomLevelMsg(
    var autoId: Int,
    var rate: Float,
    var level: String,
    var maxAr: String? = "" //商品分类 自定义客户等级用于获取应收价的字段
) : DFModelBean() {

    override fun getIdStr(): String {
        // For example, autoId 3 with level A gives 3_A.
        return autoId.toString() + "_" + level
    }

    override fun getDescription(): String {
        return "${level}级"
    }
}
