/*
 * Binds shop rows with a name, a default badge and a check mark. In edit mode the setting tip
 * shows and the check mark follows each shop's default flag; otherwise the check mark appears only
 * on the row at checkPosition.
 */
package com.tortarel.juhuotong.speed.warehouse.adapter

import android.view.View
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel
import com.tortarel.juhuotong.speed.R

class ShopListSetAdapter : BaseQuickAdapter<ShopModel, BaseViewHolder>(R.layout.item_shop_choose_set) {
    var isEditStatus: Boolean = false
    /**
     * -1 leaves every row unchecked outside edit mode, because binding positions start at 0.
     */
    var checkPosition = -1

    override fun convert(helper: BaseViewHolder, item: ShopModel) {
        helper.setText(R.id.tv_name, item.shopName)
            .setVisible(R.id.tv_default, item.isDefault)
            .setVisible(R.id.tv_setting_tip, isEditStatus)
            .getView<View>(R.id.iv_check).isSelected = if (isEditStatus) {
            item.isDefault
        } else {
            checkPosition == helper.bindingAdapterPosition
        }
    }
}
