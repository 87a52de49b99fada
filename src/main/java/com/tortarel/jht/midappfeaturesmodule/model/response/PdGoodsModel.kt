package com.tortarel.jht.midappfeaturesmodule.model.response

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 描述：盘点动销传参商品
 */
@Parcelize
data class PdGoodsModel(
    var pic: String? = null,
    var iId: String? = null,
    var name: String? = null,
    var items: ArrayList<PdSkuModel>? = null
) : Parcelable
