/*
 * Binds transfer detail rows to their views according to each row's level, the same value
 * TransferDetailMultiTypeSupport uses to pick the layout. Each level carries a different payload
 * type in t.data: a String title, a label/value Pair, a TransferDetailShowItemModel, a HashMap of
 * quantities, or a sku model paired with an Int. Click listeners pass through preventMultipoint
 * into consumers that call back into the owning TransferDetailActivity. That activity's mModel
 * type and status decide whether a remark row can be edited.
 */
package com.tortarel.juhuotong.speed.ui.transfer

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.tortarel.JustErp.lib.logic.util.ViewUtil
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.glideIntoAsBitmapPath
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.basemodule.widget.rv.w.MultiTypeSupport
import com.tortarel.jht.midappfeaturesmodule.model.response.transfer.TransferDetailShowItemModel
import com.tortarel.jht.midappfeaturesmodule.model.response.transfer.TransferDetailShowItemSkuModel
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.model.transfer.TransferDetailChangeModel

class TransferDetailAdapter(
    private val activity: TransferDetailActivity,
    multiTypeSupport: MultiTypeSupport<TransferDetailChangeModel>,
    data: MutableList<TransferDetailChangeModel>
) : BaseRecyclerViewAdapter<TransferDetailChangeModel>(multiTypeSupport, data) {

    /**
     * Only levels 1, 2, 4, 5 and 6 are bound here. A row of level 3 or any other level gets its
     * layout but nothing is written into it. Where an as? cast of the payload fails, the method
     * returns and leaves the holder's views as they were.
     */
    override fun convert(holder: BaseViewHolder, t: TransferDetailChangeModel, position: Int) {
        when (t.level) {
            //标题
            1 -> {
                holder.getView<TextView>(R.id.title_tv).text = t.data as? String ?: ""
            }
            //label下边数据
            2 -> {
                val data: Pair<String, String>
                data = t.data as? Pair<String, String> ?: return
                val first = data.first
                // A row is editable only when its label equals the remark literal and mModel has
                // both the matching type and the matching status. A null mModel gives false,
                // because null never equals a string literal.
                val isCanEdit = first == "备注"
                        && activity.mModel?.type == "调拨出"
                        && activity.mModel?.status == "待发货"
                // The consumer receives isCanEdit itself, so a tap on a non-editable row still
                // reaches the consumer but does nothing.
                holder.getView<View>(R.id.name_ll).preventMultipoint(activity)
                    .subscribe(TransferDetailRemarkClickConsumer(isCanEdit, first, activity, t, holder))
                holder.getView<TextView>(R.id.name_tv).text = first
                val valueTv = holder.getView<TextView>(R.id.value_tv)
                valueTv.text = data.second
                if (isCanEdit) {
                    ViewUtil.setRightBtnImg(
                        valueTv,
                        valueTv.resources.getDrawable(R.drawable.ic_edit_line), 0, 0, 14, 14
                    )
                } else {
                    // Clearing the compound drawables here stops an edit icon from staying on a
                    // holder that earlier showed an editable row and is now bound to a
                    // non-editable one.
                    valueTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                }
            }
            //商品信息
            4 -> {
                val data: TransferDetailShowItemModel
                data = t.data as? TransferDetailShowItemModel ?: return
                // A null pic becomes an empty path. That path goes both to the image load and to
                // the click consumer that opens the image viewer.
                val path = data.pic ?: ""
                val imageView = holder.getView<ImageView>(R.id.iv)
                imageView.glideIntoAsBitmapPath(activity, path, 2.dp2px())
                imageView.preventMultipoint(activity)
                    .subscribe(TransferDetailImageClickConsumer(activity, path))
                holder.getView<TextView>(R.id.name_tv).text = data.name ?: ""
                holder.getView<TextView>(R.id.sku_tv).text = data.iId ?: ""
            }
            //数量
            5 -> {
                val data: HashMap<String, String>
                data = t.data as HashMap<String, String>
                // The quantities are read by the keys qty and rQty. A missing key gives a null
                // lookup.
                holder.getView<TextView>(R.id.order_number_tv).text = data["qty"]
                holder.getView<TextView>(R.id.number_tv).text = data["rQty"]
            }
            //sku数据
            6 -> {
                val data: Pair<TransferDetailShowItemSkuModel, Int>
                data = t.data as? Pair<TransferDetailShowItemSkuModel, Int> ?: return
                // Rows alternate colour by the Int in the pair. For example, 0 or 2 gives white,
                // and 1 or 3 gives the bg_page_two colour.
                holder.getView<LinearLayout>(R.id.sku_ll).setBackgroundColor(
                    if (data.second % 2 == 0) Color.WHITE else activity.resources.getColor(R.color.bg_page_two)
                )
                // A null or empty propertiesValue is shown as " -" so this column is not left
                // blank.
                holder.getView<TextView>(R.id.sku_tv).text =
                    if (data.first.propertiesValue.isNullOrEmpty()) " -" else data.first.propertiesValue
                holder.getView<TextView>(R.id.number_tv).text = data.first.rQty.formatNumber()
                holder.getView<TextView>(R.id.order_number_tv).text =
                    data.first.qty.formatNumber()
            }
        }
    }
}
