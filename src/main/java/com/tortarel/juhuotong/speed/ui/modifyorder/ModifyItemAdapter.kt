/*
 * Binds each row of the order-modify list by its numeric type. Title and SKU rows are built by the
 * fragment, while size and color rows set their own text. The type numbers must agree with
 * ModifyItemTypeSupport, which picks the layout that the same holder carries here.
 */
package com.tortarel.juhuotong.speed.ui.modifyorder

import android.widget.TextView

import com.tortarel.jht.basemodule.constant.NoDataTypeEnum
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.juhuotong.speed.R

// 订单修改页列表适配器，按 type 绑定各类条目
class ModifyItemAdapter(val fragment: ModifyBaseFragment, itemTypeSupport: ModifyItemTypeSupport,
                        listData: ArrayList<ModifyOrderUiModel>?, noDataOption: NoDataTypeEnum):
    BaseRecyclerViewAdapter<ModifyOrderUiModel>(itemTypeSupport, listData, noDataOption) {

    override fun convert(holder: BaseViewHolder, t: ModifyOrderUiModel, position: Int) {
        // The host must be ModifyOrderActivity, or the cast throws; it is resolved for every row,
        // even those that don't use it.
        val activity = fragment.activity as ModifyOrderActivity
        val iId = t.iId
        // Any other type, such as 3, leaves its layout as inflated.
        when (t.type) {
            // 款号标题
            1 -> {
                fragment.createTypeTitle(t, holder, iId, activity)
            }
            // 只有一种颜色的款号标题
            2 -> {
                fragment.createTypeTitleOnlyColor(t, holder, iId, activity)
            }
            // 尺码
            4 -> {
                // A null value, an empty string or a non-string value all show "-"; for example
                // data of 5 fails the as? cast and becomes "-".
                val sizeStr = (t.data as? String).takeIf { !it.isNullOrEmpty()} ?: "-"
                (holder.getView(R.id.size_tv) as TextView).text = sizeStr
            }
            // 颜色
            5 -> {
                val colorStr = (t.data as? String).takeIf { !it.isNullOrEmpty()} ?: "-"
                (holder.getView(R.id.color_tv) as TextView).text = colorStr
            }
            // SKU
            6 -> {
                fragment.createTypeSku(t, holder, iId, activity)
            }
        }
    }
}
