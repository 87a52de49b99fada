/*
 * Binds ProductModel rows to show item code, name and a rounded product image.
 */
package com.tortarel.juhuotong.speed.ui.order.adapter

import android.widget.ImageView
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel
import com.tortarel.juhuotong.speed.R

class ChooseBindSkuAdapter constructor(
) :
        BaseQuickAdapter<ProductModel, BaseViewHolder>(R.layout.item_choose_bind_sku) {
    /**
     * Null helper or item are tolerated through safe calls, but the image load needs the hosting
     * context to be a BaseActivity, since the cast throws otherwise.
     */
    override fun convert(helper: BaseViewHolder?, item: ProductModel?) {
        helper?.setText(R.id.tv_i_id, item?.iId)
        helper?.setText(R.id.tv_name, item?.name)
        (mContext as BaseActivity).gotoShowRoundImgActUrl(item?.pic,
                helper?.getView<ImageView>(R.id.iv_goods),
                2)
    }
}
