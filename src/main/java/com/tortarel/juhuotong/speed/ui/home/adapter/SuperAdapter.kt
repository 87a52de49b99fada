/*
 * Binds a list of GroupItem entries, each carrying a VersionModel.VipModel, to one of two row
 * layouts chosen by the item's type. Both layouts show the model's picture, and every type other
 * than 0 also shows its name.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter

import android.widget.ImageView
import com.tortarel.JustErp.lib.utils.ImageLoaderManager
import com.tortarel.jht.basemodule.model.GroupItem
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.admin.VersionModel
import com.tortarel.juhuotong.speed.R

class SuperAdapter :
    BaseMultiItemQuickAdapter<GroupItem, BaseViewHolder>(null) {
    /**
     * Each item's itemType picks its layout: 0 uses item_super_0 and 1 uses item_super_1.
     */
    init {
        addItemType(0, R.layout.item_super_0)
        addItemType(1, R.layout.item_super_1)
    }

    override fun convert(helper: BaseViewHolder, item: GroupItem?) {
        item!!.run {
            // Every item's data must be a VipModel, because any other payload makes this cast
            // throw.
            val model = data as VersionModel.VipModel
            // The picture is loaded for every type, so both layouts need an R.id.img view.
            ImageLoaderManager.loadImage(
                mContext,
                model.pic,
                helper.getView<ImageView>(R.id.img)
            )
            // Only type 1 items show the name
            if (itemType != 0) {
                helper.setText(R.id.tv_name, model.name)
            }
        }
    }
}
