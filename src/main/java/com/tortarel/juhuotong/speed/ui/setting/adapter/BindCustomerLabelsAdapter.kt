/*
 * Binds customer labels into rows showing the label name, an optional description and a bind-state
 * icon. A group header is inserted wherever the system flag changes, so the list should arrive
 * grouped by isSys.
 */
package com.tortarel.juhuotong.speed.ui.setting.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerLabelModel
import com.tortarel.juhuotong.speed.R

class BindCustomerLabelsAdapter :
    BaseQuickAdapter<CustomerLabelModel, BaseViewHolder>(R.layout.appm_item_customer_label) {
    override fun convert(helper: BaseViewHolder, item: CustomerLabelModel) {
        val label = item.label
        // The header check compares this item with the one just above it in the adapter's current
        // data.
        val position = helper.bindingAdapterPosition

        helper.getView<TextView>(R.id.title_tv).apply {
            when {
                // 第一个位置显示标题
                position == 0 -> {
                    setNewVisibility(View.VISIBLE)
                    text = if (item.isSys == true) "系统标签" else "自定义标签"
                }
                // 否则， 当前位置不在第一个且如果当前项的系统标识和前一项的不同,那么显示标题
                position > 0 && getItem(position - 1)!!.isSys != item.isSys -> {
                    setNewVisibility(View.VISIBLE)
                    text = if (item.isSys == true) "系统标签" else "自定义标签"
                }
                // 其他情况隐藏标题
                else -> {
                    setNewVisibility(View.GONE)
                }
            }
        }

        helper.setText(R.id.label_tv, label)

        helper.getView<TextView>(R.id.des_tv).apply {
            val des = item.description
            // Null and empty descriptions both hide the description line.
            if (des.isNullOrEmpty()) {
                setNewVisibility(View.GONE)
            } else {
                setNewVisibility(View.VISIBLE)
                text = des
            }
        }

        // Only an explicit true marks the label bound; null reads as unbound.
        helper.getView<ImageView>(R.id.select_iv).isSelected = item.isBind == true
    }
}
