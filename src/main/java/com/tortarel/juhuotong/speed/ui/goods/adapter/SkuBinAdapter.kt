/*
 * Binds one SKU row for bin binding: identity and stock text, a selection marker, a bind button
 * and a left-swipe menu. A row's state comes from isBindBin, from the caller's selectSkuLm map and
 * from batchBindingStatus. The map and the flag are read on every bind, so changes to either show
 * only after rows are rebound. Clicks on the bind button, the content and the delete area are
 * registered as child clicks.
 */
package com.tortarel.juhuotong.speed.ui.goods.adapter

import android.view.View
import android.widget.ImageView
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.BinSkuModel
import com.tortarel.juhuotong.speed.R

class SkuBinAdapter(
    private val selectSkuLm: LinkedHashMap<String, BinSkuModel>,
    var batchBindingStatus: Boolean
) :
    BaseQuickAdapter<BinSkuModel, BaseViewHolder>(R.layout.item_sku_bin_sku_list) {
    override fun convert(helper: BaseViewHolder?, item: BinSkuModel?) {
        val swipeMenuLayout = helper?.getView<EasySwipeMenuLayout>(R.id.es)
        // Only an explicit true counts as bound; null is treated as unbound, which disables left
        // swipe and shows the bind prompt.
        val isBound = item?.isBindBin == true
        swipeMenuLayout?.canLeftSwipe = isBound

        val selectIv = helper?.getView<ImageView>(R.id.select_iv)
        // Selection is membership of the row's skuId in selectSkuLm.
        selectIv?.isSelected = selectSkuLm.containsKey(item?.skuId ?: "")
        selectIv?.setNewVisibility(if (batchBindingStatus) View.VISIBLE else View.GONE)

        helper?.setText(R.id.tv_i_id, item?.iId)
        helper?.setText(R.id.tv_name, item?.skuName)
        helper?.setText(R.id.tv_spec, item?.propertiesValue)
        helper?.setText(R.id.tv_stock, "库存 " + item?.qty)

        val showBinding = !isBound
        helper?.setText(R.id.tv_bin, if (showBinding) "去绑定" else item?.bin)
        helper?.getView<View>(R.id.btn_bind)?.isSelected = showBinding
        helper?.addOnClickListener(R.id.btn_bind)
        helper?.addOnClickListener(R.id.content)
        helper?.addOnClickListener(R.id.del_ll)

        (mContext as BaseActivity).gotoShowRoundImgActUrl(item?.pic, helper?.getView<ImageView>(R.id.iv_goods), 2)
    }
}
