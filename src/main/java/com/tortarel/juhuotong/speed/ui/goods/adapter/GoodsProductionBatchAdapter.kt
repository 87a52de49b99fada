/*
 * Binds one goods row per production-batch model: image, id, price, name and spec, a batch count,
 * a total stock line, and a nested list of batches drawn by GoodsProductionBatchDateAdapter.
 * Missing text fields show "-", and numeric strings go through formatNumber first.
 */
package com.tortarel.juhuotong.speed.ui.goods.adapter

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodsProductionBatchModel
import com.tortarel.juhuotong.speed.R

class GoodsProductionBatchAdapter :
    BaseQuickAdapter<GoodsProductionBatchModel, BaseViewHolder>(R.layout.item_goods_production_batch) {

    override fun convert(helper: BaseViewHolder, item: GoodsProductionBatchModel) {
        (mContext as BaseActivity).gotoShowRoundImgActUrl(item.pic, helper.getView<ImageView>(R.id.iv_goods), 2)
        helper.setText(R.id.tv_sku_id, item.iId ?: "-")
        helper.setText(R.id.tv_price, formatNumber(item.salePrice))
        helper.setText(R.id.tv_name, item.name ?: "-")
        helper.setText(R.id.tv_spec, item.propertiesValue ?: "-")

        // A null batch list becomes empty, so setNewData clears batches left over in a recycled
        // row's nested list.
        val batchList = item.batches ?: arrayListOf()
        // The model's count wins when present; if it is null the list size is used, so a null
        // count with three batches shows 3.
        val batchCount = item.batchCount ?: batchList.size
        helper.setText(R.id.tv_batch_count, "共 $batchCount 个批次")
        helper.setText(R.id.tv_batch_stock, "合计库存 ${formatNumber(item.batchStockQty)} 件")

        // Reuse the nested adapter when the row is recycled
        val recyclerView = helper.getView<RecyclerView>(R.id.rv_batch)
        // The safe cast gives null when no adapter or one of another type is attached, and only
        // then is a new one created and set.
        val batchAdapter = recyclerView.adapter as? GoodsProductionBatchDateAdapter
            ?: GoodsProductionBatchDateAdapter().also { recyclerView.adapter = it }
        batchAdapter.setNewData(batchList)
    }

    private fun formatNumber(value: String?): String {
        return if (value.isNullOrEmpty()) "-" else StringUtil.filterEndZero(value)
    }
}
