/*
 * Binds one recommended-customer row. It first registers the tappable child views and shows a flag
 * when the contact log count is positive. It then fills each text field from the item's key map
 * through initItemView, which hides a field whose key is absent. Finally, setAmountItem fills up
 * to four amount slots by position from the amount list.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter

import android.graphics.Color
import android.widget.TextView
import com.tortarel.JustErp.lib.logic.util.ViewUtil
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.model.KeyValueModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.RecommendCusItemModel
import com.tortarel.juhuotong.speed.R

class RecommendCustomerAdapter :
    BaseQuickAdapter<RecommendCusItemModel, BaseViewHolder>(R.layout.item_recommend_customer) {

    override fun convert(helper: BaseViewHolder, model: RecommendCusItemModel) {
        // Registers these views so taps on them reach the adapter's item-child click handling
        // instead of a plain row click.
        helper.addOnClickListener(
            R.id.btn_msg,
            R.id.tv_labels,
            R.id.layout_phone,
            R.id.btn_bill,
            R.id.btn_pay,
            R.id.layout_unclick_area,
            R.id.layout_unclick_area2,
        )
        // The count comes as text and is converted with StringUtil.toInt; the flag shows only for
        // a result above zero.
        helper.setVisible(R.id.view_flag, StringUtil.toInt(model.contactLogCount) > 0)
        val itemMap = model.itemMap
        val tvLabels = helper.getView<TextView>(R.id.tv_labels).apply {
            ViewUtil.setRightBtnImg(this, 0, 0, 14, 14)
        }
        // A missing "Label" entry hides the labels view; otherwise commas become spaces, so "A,B"
        // shows as "A B".
        val label = itemMap?.get("Label")
        helper.setVisible(R.id.tv_labels, label != null)
        tvLabels.text = label?.value?.replace(",", " ")
        initItemView(helper, itemMap, R.id.tv_bill_name, "Alias")
        initItemView(helper, itemMap, R.id.tv_level, "Level")
        initItemView(helper, itemMap, R.id.tv_cus_name, "CusName", "客户名称：")
        // Phone has no title, so only its raw value is shown, and initItemView toggles its
        // container rather than the text view.
        initItemView(helper, itemMap, R.id.tv_phone, "Phone", )
        initItemView(helper, itemMap, R.id.tv_remark, "Remark", "我方备注：")
        initItemView(helper, itemMap, R.id.tv_seller, "Salesman", "业务员：")

        initItemView(helper, itemMap, R.id.tv_trade_date, "LastTradeTime", "上次交易时间：")
        initItemView(helper, itemMap, R.id.tv_pay_date, "LastPaymentTime", "上次付款时间：")

        // These use the entry's own name as the title, with newLine putting the value on a second
        // line. When the entry is missing, the title becomes the text "null", but the view is
        // hidden anyway.
        initItemView(helper, itemMap, R.id.tv_sale_qty, "SaleQty", itemMap?.get("SaleQty")?.name.toString(), true)
        initItemView(helper, itemMap, R.id.tv_return_qty, "ReturnQty", itemMap?.get("ReturnQty")?.name.toString(), true)
        initItemView(helper, itemMap, R.id.tv_return_rate, "ReturnRate", itemMap?.get("ReturnRate")?.name.toString(), true)

        setAmountItem(helper,model.amountItems)
    }

    /**
     * Fills four fixed slots by index, and slot n needs at least n entries. With three items the
     * first three slots show and the fourth is hidden; entries beyond the fourth are ignored.
     */
    private fun setAmountItem(
        helper: BaseViewHolder,
        amountItems: ArrayList<KeyValueModel>?
    ) {
        if (!amountItems.isNullOrEmpty()) {
            val item0 = amountItems[0]
            helper.setText(R.id.tv_title_amount_first, item0?.name)
            helper.setText(R.id.tv_amount_first, item0?.value)
        }
        if ((amountItems?.size ?: 0) > 1) {
            val item1 = amountItems!![1]
            helper.setText(R.id.tv_title_amount_second, item1?.name)
            helper.setText(R.id.tv_amount_second, item1?.value)
        }
        if ((amountItems?.size ?: 0) > 2) {
            val item2 = amountItems!![2]
            helper.setText(R.id.tv_title_amount_third, item2?.name)
            helper.setText(R.id.tv_amount_third, item2?.value)
        }
        if ((amountItems?.size ?: 0) > 3) {
            val item3 = amountItems!![3]
            helper.setText(R.id.tv_title_amount_fourth, item3?.name)
            helper.setText(R.id.tv_amount_fourth, item3?.value)
        }

        // Visibility is set for every slot on every bind, so a recycled row hides slots the
        // current list does not fill.
        helper.setVisible(R.id.layout_amount_first, !amountItems.isNullOrEmpty())
        helper.setVisible(R.id.layout_amount_second, (amountItems?.size ?: 0) > 1)
        helper.setVisible(R.id.layout_amount_third, (amountItems?.size ?: 0) > 2)
        helper.setVisible(R.id.layout_amount_fourth, (amountItems?.size ?: 0) > 3)
    }

    /**
     * Visibility follows whether the key is present. With a title, the text is title, optional
     * newline, then value: "业务员：" with "Ann" gives "业务员：Ann". The title part is recoloured through
     * setSignedTxtSpan.
     */
    private fun initItemView(
        helper: BaseViewHolder,
        itemMap: HashMap<String, KeyValueModel>?,
        id: Int,
        key: String,
        title: String? = null,
        newLine: Boolean = false,
    ) {
        val item = itemMap?.get(key)
        // The phone field hides its whole container, which also holds a registered click target.
        if (key == "Phone") {
            helper.setVisible(R.id.layout_phone, item != null)
        }else{
            helper.setVisible(id, item != null)
        }

        if (!title.isNullOrEmpty()) {
            helper.setText(id, title + (if (newLine) "\n" else "") + item?.value)
            helper.getView<TextView>(id).let {
                StringUtil.setSignedTxtSpan(it, 0, Color.parseColor("#626D7C"), 0, title)
            }
        } else {
            helper.setText(id, item?.value)
        }
    }
}
