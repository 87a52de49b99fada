/*
 * Binds SKU rows with code, base price, name, spec and a rounded image, plus a nested three-column
 * grid of per-level prices. The host turns multi-select on by setting showMuchStatus, and each
 * nested grid keeps its own price adapter in its view tag across rebinds.
 */
package com.tortarel.juhuotong.speed.ui.setting.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.LevelPriceSkuModel
import com.tortarel.juhuotong.speed.R

class GoodsPriceLevelAdapter :
    BaseQuickAdapter<LevelPriceSkuModel, BaseViewHolder>(R.layout.item_goods_level_price) {
    /**
     * Read only at bind time, so a change shows after the rows rebind.
     */
    var showMuchStatus = false

    override fun convert(helper: BaseViewHolder, item: LevelPriceSkuModel) {
        helper.addOnClickListener(R.id.tv_set_price, R.id.item_content)
        helper.setVisible(R.id.iv_check, showMuchStatus)
        helper.getView<View>(R.id.iv_check).isSelected = item.isSelect
        helper.setText(R.id.tv_goods_code, item.iId)
        helper.setText(R.id.tv_base_price, StringUtil.filterEndZero(item.salePrice))
        helper.setText(R.id.tv_goods_name, item.skuName)
        helper.setText(R.id.tv_spec, item.propertiesValue)
        (mContext as BaseActivity).gotoShowRoundImgActUrl(
                item.pic,
                helper.getView<ImageView>(R.id.iv_goods),
                2
        )

        val recyclerView = helper.getView<RecyclerView>(R.id.rv_price)
        val adapter: PriceSetAdapter
        // A null tag marks a freshly inflated row: span count and adapter are set once, and
        // recycled rows reuse the cached adapter, swapping only its data. The layout must supply a
        // GridLayoutManager for the cast.
        if (recyclerView.tag == null) {
            val manager = (recyclerView.layoutManager as GridLayoutManager)
            manager.spanCount = 3
            adapter = PriceSetAdapter()
            recyclerView.tag = adapter
            adapter.bindToRecyclerView(recyclerView)
        } else {
            adapter = (recyclerView.tag as PriceSetAdapter)
        }
        adapter.setNewData(item.cusLevels)
    }

}
