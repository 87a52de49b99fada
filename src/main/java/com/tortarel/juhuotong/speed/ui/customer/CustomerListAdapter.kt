/*
 * Binds each DistributorModel row of the customer list, reading the sort mode, the full list and
 * the clear-mode flag back from the owning CustomerManagerListActivity. In default sort, rows are
 * grouped under uppercase letter headers by comparing each item's flag with the one before it,
 * while other sorts show only a divider. The same pass fills in the name, level, cooperation tags,
 * last-trade age, balance or status, and labels. It then wires the row, payment, reconciliation
 * and partnership clicks through preventMultipoint to the activity or to consumer classes, and
 * payment and reconciliation clicks stop early when VersionDetailManager returns true.
 */
package com.tortarel.juhuotong.speed.ui.customer

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.tortarel.JustErp.lib.logic.util.ViewUtil
import com.tortarel.jht.basemodule.model.TextMoreStyle
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.kotlin.parseBoolean
import com.tortarel.jht.basemodule.utils.kotlin.setMoreStyle
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.CustomerSortEnum
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.VersionDetailManager

class CustomerListAdapter(
    private val activity: CustomerManagerListActivity,
    list: java.util.ArrayList<DistributorModel>
) : BaseRecyclerViewAdapter<DistributorModel>(R.layout.appm_item_customer_manager_list, list) {
    override fun convert(helper: BaseViewHolder, item: DistributorModel, position: Int) {
        //分组显示
        helper.getView<View>(R.id.top_v).also { topView ->
            helper.getView<TextView>(R.id.letter_tv).also { letterTextView ->
                if (activity.mSortEnum == CustomerSortEnum.DEFAULT) {
                    // Row 0 always opens a group. Every other row takes the previous item from
                    // activity.mList rather than the adapter's own list, so both must hold the
                    // same items in the same order. For example, flags a, a, b put a header at
                    // rows 0 and 2 and a divider at row 1.
                    if (position == 0) {
                        topView.setNewVisibility(View.GONE)
                        letterTextView.setNewVisibility(View.VISIBLE)
                        letterTextView.text = item.flag.uppercase()
                    } else {
                        val lastItem = activity.mList[position - 1]
                        if (lastItem.flag == item.flag) {
                            topView.setNewVisibility(View.VISIBLE)
                            letterTextView.setNewVisibility(View.GONE)
                        } else {
                            topView.setNewVisibility(View.GONE)
                            letterTextView.setNewVisibility(View.VISIBLE)
                            letterTextView.text = item.flag.uppercase()
                        }
                    }
                } else {
                    // Outside default sort there is no grouping, so every row shows the divider
                    // and no letter.
                    topView.setNewVisibility(View.VISIBLE)
                    letterTextView.setNewVisibility(View.GONE)
                }
            }
        }
        //显示内容
        helper.getView<ViewGroup>(R.id.content_v).also { view ->
            view.setPadding(view.paddingLeft, view.paddingTop, (if (activity.mSortEnum == CustomerSortEnum.DEFAULT) 30 else 20).dp2px(), view.paddingBottom)
        }
        // Auto-size is switched off before the fixed 18sp is set, so that size takes effect on a
        // recycled row. Uniform auto-size is then turned back on in a posted call that runs after
        // the new text is in place.
        helper.getView<TextView>(R.id.tv_name).also { nameTextView ->
            TextViewCompat.setAutoSizeTextTypeWithDefaults(nameTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
            nameTextView.textSize = 18f
            nameTextView.text = item.showNameStr()
            nameTextView.post {
                TextViewCompat.setAutoSizeTextTypeWithDefaults(nameTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
            }
        }
        //显示级别
        helper.getView<TextView>(R.id.tv_level).text = "${item.level}级"
        //显示协同标签
        helper.getView<View>(R.id.tv_collaboration).setNewVisibility(if (item.isSupplyAndPurchaseCooperation()) View.VISIBLE else View.GONE)
        helper.getView<View>(R.id.tv_cooperated).setNewVisibility(if (item.isAppletsCooperated()) View.VISIBLE else View.GONE)
        //显示上次交易时间
        helper.getView<TextView>(R.id.tv_time).also { lastTradeDateTextView ->
            lastTradeDateTextView.text = item.lastTradeDate?.takeIf {
                it.isNotEmpty()
            }?.let {
                // Only the first ten characters of lastTradeDate go to DateUtil, so the value must
                // have at least that many. A result of 0 shows today and 1 shows yesterday, while
                // 2 to 365 shows the day count (30 shows 30天前). Anything else, including values
                // below 0 or above 365, shows 1年前, and a null or empty date shows 无交易.
                val discrepantDays = DateUtil.getDiscrepantDays(it.substring(0, 10))
                when {
                    discrepantDays == 0 -> "上次交易：今天"
                    discrepantDays == 1 -> "上次交易：昨天"
                    discrepantDays in 2..365 -> "上次交易：${discrepantDays}天前"
                    else -> "上次交易：1年前"
                }
            } ?: "上次交易：无交易"
        }
        //显示应收或者应付/应收
        val calcIoAr = if (activity.getClearModel()) item.calcIoAr else item.calcAr
        val currentNumber = NumberUtils.compareTo(calcIoAr, "0")
        helper.getView<TextView>(R.id.tv_price).also { priceTextView ->
            TextViewCompat.setAutoSizeTextTypeWithDefaults(priceTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
            priceTextView.textSize = 20f
            // Disabled is checked first, so a disabled customer shows 已停用 whatever its balance. A
            // zero balance shows 已结清; otherwise the formatted amount is red when positive and dark
            // when negative, so -12.5 shows dark.
            if (!item.enabled.parseBoolean()) {//已停用
                priceTextView.text = "已停用"
                priceTextView.setTextColor(Color.parseColor("#F95757"))
            } else if (currentNumber == 0) {//已结清
                priceTextView.text = "已结清"
                priceTextView.setTextColor(Color.parseColor("#D7DCE9"))
            } else {
                priceTextView.text = calcIoAr.formatNumberPrice()
                priceTextView.setTextColor(Color.parseColor(if (currentNumber > 0) "#FF5F5F" else "#262A2E"))
            }
            // This repeats the name's off-then-posted-on auto-size sequence, starting from 20sp.
            priceTextView.post {
                TextViewCompat.setAutoSizeTextTypeWithDefaults(priceTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
            }
        }
        //显示标签
        helper.getView<TextView>(R.id.label_tv).also { labelTextView ->
            if (item.labels.isNullOrEmpty()) {//如果标签为空则隐藏
                labelTextView.setNewVisibility(View.GONE)
            } else {
                labelTextView.setNewVisibility(View.VISIBLE)
                // A separator goes before every label except the first, so three labels build five
                // styled segments, and a null label text becomes an empty segment.
                val moreList = arrayListOf<TextMoreStyle>()
                item.labels?.forEach { labelModel ->
                    // 间隔符
                    if (moreList.isNotEmpty()) {
                        moreList.add(TextMoreStyle.builder("  |  ").setTextColor(labelTextView.resources.getColor(R.color.line_one)).build())
                    }
                    moreList.add(TextMoreStyle.builder(labelModel.label ?: "").setTextColor(labelTextView.resources.getColor(R.color.basic_one)).build())
                }
                labelTextView.setMoreStyle(*moreList.toTypedArray())
            }
        }
        //添加事件监听器
        helper.itemView.preventMultipoint(activity).subscribe(CustomerDetailOpenConsumer(activity, item))
        helper.getView<TextView>(R.id.payment_tv).also { paymentTextView ->
            //判断版本是否免费版，免费版的话，显示加锁icon
            if (UserConfigManager.getVersionIsFree()) {
                ViewUtil.setRightBtnImg(paymentTextView, paymentTextView.resources.getDrawable(R.drawable.icon_lock),0,0,14,14)
            }
            // When gotoVersionDetailActivity returns true, the click ends there, and only
            // otherwise does the clear-account screen open for this item. The reconciliation
            // button below uses the same check with the same key before opening the date picker.
            paymentTextView.preventMultipoint(activity).subscribe {
                //判断版本
                if (VersionDetailManager.gotoVersionDetailActivity(activity, "流水账单")) return@subscribe
                activity.gotoClearAccountActivity(item)
            }
        }
        helper.getView<TextView>(R.id.reconciliation_tv).also { reconciliationTextView ->
            //判断版本是否免费版，免费版的话，显示加锁icon
            if (UserConfigManager.getVersionIsFree()) {
                ViewUtil.setRightBtnImg(reconciliationTextView, reconciliationTextView.resources.getDrawable(R.drawable.icon_lock),0,0,14,14)
            }
            reconciliationTextView.preventMultipoint(activity).subscribe {
                //判断版本
                if (VersionDetailManager.gotoVersionDetailActivity(activity, "流水账单")) return@subscribe
                activity.showDatePickerWindow(item)
            }
        }
        // The bound position goes to ShowMoreMenuConsumer along with the item.
        helper.getView<View>(R.id.partnership_tv).preventMultipoint(activity).subscribe(ShowMoreMenuConsumer(activity, item, position))//合作关系按钮
    }
}
