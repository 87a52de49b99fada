/*
 * Maps a row's type number to its item layout, with the spacer layout as the fallback.
 */
package com.tortarel.juhuotong.speed.ui.modifyorder

import com.tortarel.jht.basemodule.widget.rv.w.MultiTypeSupport
import com.tortarel.juhuotong.speed.R

/**
 * 订单修改页-type 对应layoutId
 */
class ModifyItemTypeSupport: MultiTypeSupport<ModifyOrderUiModel> {
    override fun getLayoutId(item: ModifyOrderUiModel?, position: Int): Int {
        // A null item and any unlisted type both get the spacer layout.
        item ?: return R.layout.appm_item_modify_space

        return when(item.type) {
            1 -> R.layout.appm_item_modify_title
            2 -> R.layout.appm_item_modify_title_color
            3 -> R.layout.appm_item_modify_spec
            4 -> R.layout.appm_item_modify_size
            5 -> R.layout.appm_item_modify_color
            6 -> R.layout.appm_item_modify_sku
            else -> R.layout.appm_item_modify_space
        }
    }
}
