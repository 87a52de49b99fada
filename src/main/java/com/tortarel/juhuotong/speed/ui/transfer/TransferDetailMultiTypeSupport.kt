/*
 * Maps a row's level to its item layout. Levels 1, 2, 4, 5 and 6 each get their own layout. A null
 * item, level 3 or any other level falls back to the level3 layout.
 */
package com.tortarel.juhuotong.speed.ui.transfer

import com.tortarel.jht.basemodule.widget.rv.w.MultiTypeSupport
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.model.transfer.TransferDetailChangeModel

class TransferDetailMultiTypeSupport : MultiTypeSupport<TransferDetailChangeModel> {
    /**
     * TransferDetailAdapter.convert looks up views by id in these layouts, for example title_tv
     * for level 1 and sku_ll for level 6. Each layout must therefore keep the ids that its level's
     * branch reads.
     */
    override fun getLayoutId(item: TransferDetailChangeModel?, position: Int)= when (item?.level) {
        1 -> R.layout.appm_item_transfer_detail_level1
        2 -> R.layout.appm_item_transfer_detail_level2
        4 -> R.layout.appm_item_transfer_detail_level4
        5 -> R.layout.appm_item_transfer_detail_level5
        6 -> R.layout.appm_item_transfer_detail_level6
        else -> R.layout.appm_item_transfer_detail_level3
    }
}
