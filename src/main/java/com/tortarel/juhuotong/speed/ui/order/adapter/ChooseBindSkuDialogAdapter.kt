/*
 * Binds SkuModel rows into a drop-down list showing each sku's property text and a selection mark.
 */
package com.tortarel.juhuotong.speed.ui.order.adapter

import android.view.View
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel
import com.tortarel.juhuotong.speed.R

class ChooseBindSkuDialogAdapter :
        BaseQuickAdapter<SkuModel, BaseViewHolder>(R.layout.midm_item_popu_menu_drop) {
    override fun convert(helper: BaseViewHolder?, item: SkuModel?) {
        // Empty or null property text shows as "-".
        helper?.setText(R.id.tv_item, if (StringUtil.isEmpty(item?.propertiesValue)) "-" else item?.propertiesValue)
        // The !! requires isSelected to be non-null; a null item or flag throws here.
        helper?.getView<View>(R.id.iv_check)?.isSelected = item?.isSelected!!
    }
}
