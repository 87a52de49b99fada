/*
 * Binds VersionModel.VipModel entries into simple rows, loading each picture through
 * ImageLoaderManager and showing its name.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter

import android.widget.ImageView
import com.tortarel.JustErp.lib.utils.ImageLoaderManager
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.admin.VersionModel
import com.tortarel.juhuotong.speed.R

class StallAdapter() : BaseQuickAdapter<VersionModel.VipModel, BaseViewHolder>(R.layout.item_stall) {

    /**
     * The picture value goes to the loader unchanged, with no placeholder set here.
     */
    override fun convert(helper: BaseViewHolder, item: VersionModel.VipModel) {
        val imageView = helper.getView<ImageView>(R.id.iv_icon)
        ImageLoaderManager.loadImage(mContext, item.pic, imageView)
        helper.setText(R.id.tv_content, item.name)
    }
}
