/*
 * Binds a two-level list of a bill's lines: each goods group row (item type 0, a GroupItem holding
 * a GoodsModel) is followed by its SKU rows (type 1, ChildItem holding a SkuCheckModel). Each SKU
 * row has three linked inputs: pack size, box count and piece count. The single focused EditText
 * drives a shared text watcher, which writes the edit back into the SkuCheckModel, refreshes the
 * row's sibling fields and line amount, and then recomputes the parent's MsgModel totals and
 * patches the parent row's visible TextViews in place. Every change ends by calling
 * onQtyAndAmountChangeListener, so the host can re-read getTotalQtyAndAmount from
 * BillingDataManager's shared SKU list.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter

import android.graphics.Color
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil
import com.tortarel.JustErp.lib.utils.FloatTextWatcher
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.model.ChildItem
import com.tortarel.jht.basemodule.model.GroupItem
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.parseInt
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseMultiItemQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity
import com.tortarel.jht.midappfeaturesmodule.constant.BillType
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodsModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.juhuotong.speed.R

/**
 * Group and SKU rows share one data list, and a row's adapter position is stored in each
 * EditText's tag so the watcher can find its item and sibling views.
 */
class BillBoxAdapter :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null) {

    /**
     * Called with (null, "") after every recalculated edit, as a signal only; the caller gets the
     * numbers from getTotalQtyAndAmount.
     */
    var onQtyAndAmountChangeListener: OnCommitListener? = null
    /**
     * Set when a field gains focus and never cleared on blur, so it still points at the last
     * focused field afterwards.
     */
    var focusEdit: EditText? = null
    /**
     * Attaching the watcher only while a field has focus means the programmatic setText calls on
     * sibling fields do not re-enter the watcher, so one edit cannot loop through the other two
     * inputs.
     */
    val focusChangeLister = View.OnFocusChangeListener { v, hasFocus ->
        val editText = v as EditText
        if (hasFocus) {
            focusEdit = editText
            editText.addTextChangedListener(textWatcher)
        } else {
            editText.removeTextChangedListener(textWatcher)
        }
    }
    /**
     * One watcher instance is shared by all rows, so it reads the row position and field id from
     * focusEdit rather than from any captured state.
     */
    val textWatcher: FloatTextWatcher = object : FloatTextWatcher(8, 4) {

        override fun afterTextChanged(s: Editable?) {
            super.afterTextChanged(s)
            if (focusEdit == null) return

            // The tag was set by bindEdit to the bindingAdapterPosition at bind time.
            val position = focusEdit?.tag as Int
            val item = getItem(position) as? ChildItem
            val skuModel = item?.data as? SkuCheckModel

            val value = focusEdit?.text.toString() // 输入框的值
            // On a return bill, box and piece counts must be negative. Typing "3" is rewritten to
            // "-3" and the method returns. Because the watcher is still attached, that setText
            // fires this method again with "-3", which passes the check and runs the calculation.
            // The pack-size field is exempt, and zero is left unsigned.
            if ((focusEdit?.id != R.id.ed_per_qty)
                && skuModel?.billType == BillType.RETURN && !value.startsWith("-")
                && StringUtil.toInt(value) != 0
            ) {
                focusEdit?.setText("-$value")
                focusEdit?.setSelection(value.length + 1)
                return
            }

            val edtSkuQty = getViewByPosition(position, R.id.ed_sku_qty) as? EditText
            val edtQty = getViewByPosition(position, R.id.ed_qty) as? EditText
            when (focusEdit!!.id) {
                // Pack size changed: pieces = pack size × boxes, e.g. 12 × 2 = "24" written into
                // the piece field.
                R.id.ed_per_qty -> {
                    skuModel?.packQty = value
                    skuModel?.checkQtyStr = NumberUtils.mul(value, edtQty?.text.toString())
                    edtSkuQty?.setText(skuModel?.checkQtyStr)
                }

                R.id.ed_qty -> {
                    // An empty or "0" pack size counts as 1, so boxes alone then give the piece
                    // count.
                    skuModel?.checkQtyStr = NumberUtils.mul(edtQty?.text.toString(), getDefaultOneStr(skuModel?.packQty))
                    edtSkuQty?.setText(skuModel?.checkQtyStr)
                }

                R.id.ed_sku_qty -> {
                    skuModel?.checkQtyStr = value
                    // Only the pack-size view is filled with "1"; skuModel.packQty stays empty,
                    // and getDivisibleQty divides by 1 anyway.
                    if(StringUtil.isEmpty(skuModel?.packQty)) {
                        (getViewByPosition(position, R.id.ed_per_qty) as? EditText)?.setText("1")
                    }
                    // Boxes follow from pieces by integer division, e.g. 25 pieces with pack 12
                    // gives "2"; the leftover piece appears only in the parent's summary.
                    edtQty?.setText(getDivisibleQty(value, skuModel?.packQty))
                }
            }
            edtSkuQty?.setTextColor(getQtyColor(skuModel))

            // The tax multiplier is applied when set, and gifts are priced at 0. The amount is
            // quantity × price rounded to 2 places by dividing by "1", or masked as "***" when the
            // config hides sale prices.
            var price =
                if (StringUtil.isNotEmpty(BillingDataManager.getInstance().taxRateForMul))
                    NumberUtils.mul(skuModel?.price, BillingDataManager.getInstance().taxRateForMul) else skuModel?.price
            if (skuModel?.isGift == true) {
                price = "0"
            }
            val mul = NumberUtils.mul(skuModel?.checkQtyStr, price)
            (getViewByPosition(position, R.id.tv_sku_price) as? TextView)?.text =
                if (UserConfigManager.getIsShowSalePrice()) CurrencyUtil.div(mul, "1", 2) else "***"

            // 更新父信息
            notifyParentItem(item?.parentItem)
            onQtyAndAmountChangeListener?.onCommit(null, "")
        }
    }

    init {
        // View type 0 is the goods group row and 1 is the SKU row; convert dispatches on the same
        // values.
        addItemType(0, R.layout.item_billingpage_sku_box_parent)
        addItemType(1, R.layout.item_billingpage_sku_box_child)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        if (item.itemType == 0) {
            bindParentItem(helper, item as GroupItem)
        } else {
            bindChildItem(helper, item as ChildItem)
        }
    }

    private fun bindParentItem(helper: BaseViewHolder, item: GroupItem) {
        helper.addOnClickListener(
            R.id.view_goto_detail, R.id.tv_i_id,
            R.id.btn_remark, R.id.btn_del, R.id.content, R.id.layout_price_kuan
        )
        // The group's summary model is created on first bind and then recomputed on every bind, so
        // the row always reflects the current child quantities.
        if (item.o2 == null && item.subItems != null) {
            item.o2 = MsgModel()
        }
        val goodsModel = item.data as GoodsModel
        val msgModel: MsgModel = item.o2 as MsgModel
        initMsgModel(msgModel, item.subItems, goodsModel.iId.contains("#赠品#"))

        val msg = item.o2 as MsgModel
        helper.setText(R.id.tv_name, goodsModel.name)
        (mContext as BaseActivity).gotoShowRoundImgActUrl(
            msg.pic,
            helper.getView<View>(R.id.iv_goods) as ImageView?,
            2
        )
        // The gift marker embedded in iId is stripped for display and instead toggles the gift
        // icon.
        helper.setText(R.id.tv_i_id, goodsModel.iId.replace("#赠品#", ""))
        helper.setVisible(R.id.iv_gift, goodsModel.iId.contains("#赠品#"))
        helper.setText(R.id.tv_qty_kuan, msg.totalQty)
        helper.setText(R.id.tv_qty_box, msg.totalQtyStr)
        // Same amount formatting as notifyParentItem: taxed subtotal to 2 places, plus a second
        // "小计(含税)" line when a tax multiplier is set. Both places must be changed together.
        val price =
            if (StringUtil.isNotEmpty(BillingDataManager.getInstance().taxRateForMul))
                NumberUtils.mul(
                    msg.totalAmount,
                    BillingDataManager.getInstance().taxRateForMul
                ) else msg.totalAmount
        helper.setText(
            R.id.tv_amount_kuan, (if ("***" == msg.totalAmount)
                msg.totalAmount else CurrencyUtil.div(price, "1", 2))
                    +
                    when (StringUtil.isNotEmpty(BillingDataManager.getInstance().taxRateForMul)) {
                        true -> "\n小计(含税)"
                        false -> ""
                    }
        )
        // Styles the "小计(含税)" suffix inside the amount text with its own size and color.
        StringUtil.setSignedTxtSpan(
            helper.getView<View>(R.id.tv_amount_kuan) as TextView?,
            13,
            Color.parseColor("#626D7C"), 0,
            "小计(含税)"
        )
        helper.setText(R.id.tv_price_sku, msg.price)
        val taxRate = BillingDataManager.getInstance().taxRate
        helper.setVisible(R.id.layout_price_rate, StringUtil.isNotEmpty(taxRate))

        // The tax-inclusive price is (taxRate + 1) × price, e.g. rate 0.13 and price 10 give 11.3.
        // When child prices differ, msg.price already holds a "min-max" text, so the range branch
        // multiplies minPrice and maxPrice separately. A gift group has price "0", so it takes the
        // single-value branch.
        val addRate: String = NumberUtils.add(taxRate, "1")
        if (StringUtil.isNotEmpty(taxRate)) {
            val mul = if (msg.maxPrice == msg.minPrice || goodsModel.iId.contains("#赠品#")) NumberUtils.mul(
                addRate,
                msg.price
            ) else NumberUtils.mul(
                addRate,
                msg.minPrice.toString() + ""
            ) + "-" + NumberUtils.mul(addRate, msg.maxPrice.toString() + "")
            helper.setText(R.id.tv_price_tax, mul)
        }
        // The remark button shows as marked if a goods-level remark exists (ignored in SKU sort
        // mode) or if the goods has exactly one color with exactly one SKU carrying its own
        // remark.
        var isRemark = false
        if (!BillingDataManager.getInstance().isSkusSortMode && StringUtil.isNotEmpty(
                BillingDataManager.getInstance().goodsRemarkMap[goodsModel.iId]
            )
        ) {
            isRemark = true
        }
        if (!isRemark && goodsModel.colorSkus.size == 1 && goodsModel.colorSkus.get(
                0
            ).skus.size == 1 && StringUtil.isNotEmpty(
                goodsModel.colorSkus.get(0).skus.get(0).remark
            )
        ) {
            isRemark = true
        }

        helper.setBackgroundColor(
            R.id.btn_remark,
            if (isRemark) Color.parseColor("#20CD69") else Color.parseColor("#8F78FF")
        )
        helper.setText(R.id.btn_remark, if (isRemark) "已备注" else "备注")
    }

    private fun bindChildItem(helper: BaseViewHolder, item: ChildItem) {
        helper.addOnClickListener(R.id.layout1, R.id.layout2, R.id.layout3, R.id.iv_arrow)
        val subItem = item.data as SkuCheckModel
        // The arrow appears only when more than one pack-size option exists.
        helper.setVisible(R.id.iv_arrow, (subItem.packQtyList?.size ?: 0) > 1)
        helper.setText(
            R.id.tv_spec, if (StringUtil.isEmpty(subItem.propertiesValue)) "-" else subItem.propertiesValue
        )
        var price = subItem.price
        if (subItem.isGift) {
            price = "0"
        }
        // Gift zeroing happens before the tax multiplier here, and after it in the watcher; both
        // give 0.
        price =
            if (StringUtil.isNotEmpty(BillingDataManager.getInstance().taxRateForMul))
                NumberUtils.mul(price, BillingDataManager.getInstance().taxRateForMul) else price
        val mul = NumberUtils.mul(subItem.checkQtyStr, price)
        helper.setText(
            R.id.tv_sku_price, if (UserConfigManager.getIsShowSalePrice())
            CurrencyUtil.div(
                mul,
                "1",
                2
            ) else "***"
        )
        // All three fields get the same row position as their tag. A missing pack size shows as
        // "1".
        bindEdit(helper, R.id.ed_per_qty, subItem.packQty ?: "1", helper.bindingAdapterPosition)
        bindEdit(
            helper,
            R.id.ed_qty,
            getDivisibleQty(subItem.checkQtyStr, subItem.packQty),
            helper.bindingAdapterPosition
        )
        bindEdit(helper, R.id.ed_sku_qty, subItem.checkQtyStr, helper.bindingAdapterPosition)
        helper.setTextColor(R.id.ed_sku_qty, getQtyColor(subItem))
        helper.setTextColor(R.id.ed_qty, getQtyColor(subItem))
    }

    // 向下取整
    private fun getDivisibleQty(textFirst: String?, textSecond: String?): String {
        // A divisor of 0 (including empty or unparsable text, if toInt yields 0) is replaced by 1.
        // The result is Kotlin integer division, e.g. "25" / "12" → "2".
        val textSecondInt = StringUtil.toInt(textSecond).let { if (it == 0) 1 else it }
        return (StringUtil.toInt(textFirst) / textSecondInt).toString()
    }

    private fun getQtyColor(item: SkuCheckModel?): Int {
        // Negative quantities (returns) get their own color before the stock check. Quantities
        // within stock, or zero, use the normal text color. Anything above stock gets a warning
        // color.
        return when {
            item == null -> Color.parseColor("#262A2E")
            item.checkQtyStr.contains("-") -> Color.parseColor("#FF5E42")
            hasEnoughStock(item) -> Color.parseColor("#262A2E")
            else -> Color.parseColor("#FF8408")
        }
    }

    private fun hasEnoughStock(item: SkuCheckModel): Boolean {
        // Zero quantity counts as enough, even with no stock.
        return NumberUtils.compareTo(item.stockQty, item.checkQtyStr) >= 0
                || NumberUtils.compareTo("0", item.checkQtyStr) == 0
    }

    private fun bindEdit(helper: BaseViewHolder, id: Int, content: String, position: Int) {
        // setText runs before the listener and tag are replaced. On a rebind of the field that
        // currently has focus, the attached watcher fires with the previous tag.
        helper.getView<EditText>(id).apply {
            setText(content)
            onFocusChangeListener = focusChangeLister
            tag = position
        }
    }


    private fun notifyParentItem(parentItem: GroupItem?) {
        // Requires a parent with a MsgModel and non-null subItems; otherwise the casts and !!
        // throw.
        val goodsModel = parentItem?.data as GoodsModel
        val msgModel: MsgModel = parentItem?.o2 as MsgModel
        initMsgModel(msgModel, parentItem!!.subItems!!, goodsModel.iId.contains("#赠品#"))
        // The parent's position is looked up by identity in the data list. getViewByPosition
        // yields null for off-screen rows, and the safe casts then skip those updates; the full
        // bind recomputes them later.
        val parentPosition = data.indexOf(parentItem)
        val helper = getViewByPosition(parentPosition, R.id.tv_qty_kuan) as? TextView
        val helper2 = getViewByPosition(parentPosition, R.id.tv_qty_box) as? TextView
        val helper3 = getViewByPosition(parentPosition, R.id.tv_amount_kuan) as? TextView
        val model = parentItem.o2 as? MsgModel
        val price =
            if (StringUtil.isNotEmpty(BillingDataManager.getInstance().taxRateForMul))
                NumberUtils.mul(
                    model?.totalAmount,
                    BillingDataManager.getInstance().taxRateForMul
                ) else model?.totalAmount
        val text: String =
            (if ("***" == model?.totalAmount) model!!.totalAmount else CurrencyUtil.div(
                price,
                "1",
                2
            )) +
                    if (StringUtil.isNotEmpty(BillingDataManager.getInstance().taxRateForMul))
                        "\n小计(含税)" else ""

        helper?.setText(model?.totalQty)
        helper2?.setText(model?.totalQtyStr)
        helper3?.setText(text)
    }

    /**
     * Recomputes a group's summary from its children. minPrice and maxPrice are reset each call,
     * but pic is not, so the first non-empty child picture is kept. iId and price end up as the
     * last child's values unless the price range overrides them.
     */
    private fun initMsgModel(
        msgModel: MsgModel, subItem: List<ChildItem>, isGift: Boolean
    ) {
        msgModel.minPrice = ""
        msgModel.maxPrice = ""
        var positiveQty = ""
        var negativeQty = ""
        var amountSum = "0"
        var boxQtySum = "0"
        var qtyStr = "0"
        subItem.forEach {
            val subItem = it.data as SkuCheckModel
            if (StringUtil.isEmpty(msgModel.minPrice)) {
                msgModel.minPrice = subItem.price
                msgModel.maxPrice = subItem.price
            }
            msgModel.iId = subItem.iId
            msgModel.price = subItem.price
            if (StringUtil.isEmpty(msgModel.pic) && StringUtil.isNotEmpty(subItem.pic)) {
                msgModel.pic = subItem.pic
            }
            if (NumberUtils.compareTo(
                    msgModel.minPrice,
                    subItem.price
                ) > 0
            ) msgModel.minPrice = subItem.price
            if (NumberUtils.compareTo(
                    msgModel.maxPrice,
                    subItem.price
                ) < 0
            ) msgModel.maxPrice = subItem.price

            // Box and leftover counts use absolute quantities, e.g. -25 pieces with pack 12 gives
            // 2 boxes and 1 leftover piece. A null or "0" pack size counts as 1.
            val boxQty = getDivisibleQty(subItem.checkQtyStr, subItem.packQty)
            val kuanQty = subItem.packQty?.let {
                if (it.parseInt() == 0) {
                    "1"
                } else subItem.packQty
            }
            val yuQty = subItem.checkQtyStr.replace("-","").parseInt() % getDefaultOneStr(kuanQty).parseInt()
            qtyStr = NumberUtils.add(qtyStr, yuQty.toString())

            boxQtySum = NumberUtils.add(boxQtySum, boxQty.replace("-", ""))
            // The amount keeps signs and uses the untaxed price; gift zeroing for the whole group
            // happens after the loop.
            amountSum = NumberUtils.add(
                amountSum,
                NumberUtils.mul(subItem.checkQtyStr, subItem.price)
            )
            if (subItem.checkQtyStr.contains("-")) {
                negativeQty = NumberUtils.add(negativeQty, subItem.checkQtyStr)
            } else {
                positiveQty = NumberUtils.add(positiveQty, subItem.checkQtyStr)
            }
        }
        // Differing prices become a range text, e.g. 8 and 10 → "8-10".
        if (NumberUtils.compareTo(msgModel.minPrice, msgModel.maxPrice) != 0) {
            msgModel.price = "${msgModel.minPrice}-${msgModel.maxPrice}"
        }
        msgModel.totalAmount = amountSum
        if (isGift) {
            msgModel.price = "0"
            msgModel.totalAmount = "0"
        }
        // Positive-only or negative-only groups show that sum, and mixed groups show
        // "positive/negative". If every child is zero, totalQty keeps whatever it held before.
        if (StringUtil.isNotEmpty(positiveQty) && StringUtil.isEmpty(negativeQty)) {
            msgModel.totalQty = positiveQty
        } else if (StringUtil.isEmpty(positiveQty) && StringUtil.isNotEmpty(negativeQty)) {
            msgModel.totalQty = negativeQty
        } else if (StringUtil.isNotEmpty(positiveQty) && StringUtil.isNotEmpty(negativeQty)) {
            msgModel.totalQty = "$positiveQty/$negativeQty"
        }
        // E.g. children of 25 and 10 pieces, both with pack 12: 2 + 0 boxes and 1 + 10 leftovers,
        // shown as "2箱+11件".
        msgModel.totalQtyStr = "${boxQtySum}箱"
        if (NumberUtils.compareTo(qtyStr, "0") > 0) {
            msgModel.totalQtyStr += "+${qtyStr}件"
        }
    }

    private fun getDefaultOneStr(text: String?): String {
        return when {
            // Null, empty and exactly "0" map to "1"; any other text, even non-numeric, is
            // returned unchanged.
            text.isNullOrEmpty() || text == "0" -> return "1"
            else -> text
        }
    }

    // 汇总数量和金额
    fun getTotalQtyAndAmount(): Pair<String, String> {
        // Totals come from BillingDataManager's shared SKU list, not from this adapter's rows, and
        // the amount uses the untaxed price, unlike the taxed prices shown in the rows.
        val allSkuArray = BillingDataManager.getInstance().allSkuArray
        var qty = "0"
        var amount = "0"
        allSkuArray.forEach {
            // Only rows with a SKU id and a nonzero quantity count. The quantity sums absolute
            // values, while the amount keeps signs, so returns lower the amount but still add to
            // the quantity. A gift adds nothing to the amount, as its row shows 0.
            if (StringUtil.isNotEmpty(it.skuId) && NumberUtils.compareTo(it.checkQtyStr, "0") != 0) {
                qty = NumberUtils.add(qty, it.checkQtyStr.replace("-", ""))
                amount = NumberUtils.add(amount, NumberUtils.mul(it.checkQtyStr, if (it.isGift) "0" else it.price))
            }
        }
        return Pair(qty, amount)
    }

    /**
     * A per-group cache of display values, held in the group's o2 slot and rebuilt by
     * initMsgModel. All numbers are kept as strings for NumberUtils.
     */
    private class MsgModel {
        var iId: String = ""
        var totalQty: String? = null
        var totalAmount: String = "0"
        var totalQtyStr: String? = null
        var maxPrice: String? = ""
        var minPrice: String? = ""
        var price: String? = null
        var pic: String? = null
    }
}
