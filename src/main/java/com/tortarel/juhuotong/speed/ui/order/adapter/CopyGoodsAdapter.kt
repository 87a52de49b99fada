/*
 * Binds ProductModel rows to show item code, name, formatted price and a lower-quality rounded
 * image.
 */
package com.tortarel.juhuotong.speed.ui.order.adapter

import android.widget.ImageView
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.formatNumberPrice4Set
import com.tortarel.juhuotong.speed.R

class CopyGoodsAdapter() :
        BaseQuickAdapter<ProductModel, BaseViewHolder>(R.layout.item_copy_goods) {

    /**
     * Requires the adapter's context to be a BaseActivity, since the image loader is reached
     * through a cast.
     */
    override fun convert(helper: BaseViewHolder, item: ProductModel) {
        helper.setText(R.id.tv_i_id, item.iId)
        helper.setText(R.id.tv_name, item.name)
        // A null or empty price shows blank instead of being passed to formatNumberPrice4Set.
        helper.setText(R.id.tv_price, if (item.price.isNullOrEmpty()) "" else item.price.formatNumberPrice4Set())
        (mContext as BaseActivity).gotoShowRoundImgActUrlLowQuality(item.pic, helper.getView<ImageView>(R.id.iv_goods), 1)
    }
}
