/*
 * Binds SKU rows of a billing list: each row shows the price, last-order price, struck-through
 * base price, configured stock figures, per-SKU sale and return totals, gift state and an editable
 * quantity. Shared state lives in BillingDataManager. convert reads that state and the row's
 * SkuCheckModel, and the quantity EditText writes back into the model. Focus drives input: gaining
 * focus attaches mWatcher, binds the number keyboard and records curFocusEdit, while losing focus
 * detaches the watcher. The host context is cast to SkuBillingActivity on focus, and mKeyboardView
 * and mLongTouchListener are supplied by the owner.
 */
package com.tortarel.juhuotong.speed.ui.home.adapter

import android.graphics.Color
import android.graphics.Paint
import android.text.Editable
import android.text.InputFilter
import android.text.Selection
import android.text.Spannable
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil
import com.tortarel.JustErp.lib.logic.util.ViewUtil
import com.tortarel.JustErp.lib.style.view.LongTouchListener
import com.tortarel.JustErp.lib.style.view.numkeyboard.KeyBordView
import com.tortarel.JustErp.lib.utils.FloatTextWatcher
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.JustErp.lib.utils.com.SlideSwitch
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.BillType
import com.tortarel.jht.midappfeaturesmodule.constant.InOutEnum
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.SaleStockFilter
import com.tortarel.juhuotong.speed.ui.MinSaleStockHelper
import com.tortarel.juhuotong.speed.ui.home.activity.SkuBillingActivity
import com.tortarel.juhuotong.speed.ui.home.popu.BillingSkusDialog
import com.tortarel.juhuotong.speed.util.UpdateOrderUtil

/**
 * Rows come from the adapter's data list, but the focus, keyboard and watcher state is held once
 * for the whole list rather than per row.
 */
class SkuBillingAdapter : BaseQuickAdapter<SkuCheckModel, BaseViewHolder>(R.layout.item_sku_billing) {
    /**
     * Number keyboard bound to whichever quantity field gains focus; the null-safe calls skip it
     * when unset.
     */
    var mKeyboardView: KeyBordView? = null
    /**
     * The quantity field that currently has focus; mWatcher ignores edits from any other view.
     */
    var curFocusEdit: EditText? = null
    var mLongTouchListener: LongTouchListener? = null
    private var mIsFromBillingPage = false

    /**
     * When true, rows show a selection check instead of the add and minus buttons, and the
     * quantity field is disabled.
     */
    var showMuchHandle = false
    var onCommitListener: OnCommitListener? = null
    /**
     * Stock-type labels split from a comma-separated setting; initStockUi shows a stock block only
     * if its label is in this list.
     */
    var qtyTypeArray: ArrayList<String> = ArrayList()
    /**
     * Decimal places for displayed prices; the init block replaces the default 2 with the user
     * setting.
     */
    var floatLength: Int = 2
    /**
     * Captured once at construction for the button rules, while hasEnoughStock and the focus and
     * watcher code re-read the order type from BillingDataManager on each call.
     */
    val orderType: OrderType

    init {
        floatLength = UserConfigManager.getSkuPriceDot()
        val strQtyType = BillingDataManager.getInstance().showStockType
        // An empty setting leaves qtyTypeArray empty, so every stock block is hidden.
        if (StringUtil.isNotEmpty(strQtyType)) {
            qtyTypeArray.addAll(StringUtil.stringToList(strQtyType, ","))
        }

        orderType = BillingDataManager.getInstance().orderType

    }

    /**
     * The quantity editor and buttons are set up first, then the texts and visibility are filled
     * from the item and BillingDataManager.
     */
    override fun convert(helper: BaseViewHolder, item: SkuCheckModel) {
        initQtyEdit(helper, item)
        initAddAndDelBtn(helper, item)
        initStockUi(helper, item)
        val unit: String? = item.packQty
        // A missing pack quantity is shown as 1.
        val unitTmp = if (StringUtil.isEmpty(unit)) {
            "1"
        } else unit
        val dataManager = BillingDataManager.getInstance()
        helper.setVisible(R.id.layout_per_qty, dataManager.isBoxMode)
        helper.setText(R.id.tv_per_qty, unitTmp)
        helper.setVisible(R.id.iv_check, showMuchHandle)
        helper.setVisible(R.id.btn_minus, !showMuchHandle)
        helper.setVisible(R.id.btn_add, !showMuchHandle)
        helper.getView<View>(R.id.iv_check).isSelected = item.isSelected

        val slideSwitch: SlideSwitch = helper.getView<SlideSwitch>(R.id.slide_gift)
        // The switch only mirrors item.isGift; changes go through the layout_gift click registered
        // below.
        slideSwitch.setSlideable(false) //不让拖动

        slideSwitch.setState(item.isGift)
        helper.setVisible(R.id.iv_gift, item.isGift)

        //商品
        val imageView = helper.getView<ImageView>(R.id.iv_goods)
        (mContext as BaseActivity?)!!.gotoShowRoundImgActUrl(item.pic, helper.getView(R.id.iv_goods) as ImageView?, 2)
        helper.setText(R.id.tv_i_id, item.iId)
        helper.setText(R.id.tv_name, item.name)
        val propertiesValue = item.propertiesValue
        helper.setText(R.id.tv_spec, propertiesValue ?: "-")

        // Dividing by 1 at floatLength places formats the price to that scale; a null price stays
        // "-".
        var price = "-"
        if (item.price != null) {
            val discountPrice = CurrencyUtil.div(item.price, "1", floatLength)
            price = discountPrice
        }
        // Gift rows always show 0 regardless of the stored price.
        helper.setText(R.id.tv_price, if (item.isGift) "0" else price)
        //上次价
        helper.setText(
            R.id.tv_order_price,
            if (item.lastOrderPrice == null) "" else {
                val lastOrderPrice = CurrencyUtil.div(item.lastOrderPrice, "1", floatLength)
                "上次：$lastOrderPrice"
            }
        )

        //吊牌价
        val basePrice = CurrencyUtil.div(item.basePrice, "1", floatLength)
        helper.setText(R.id.tv_base_price, basePrice)
        val tvBasePrice = helper.getView<TextView>(R.id.tv_base_price)
        // OR-ing keeps the existing paint flags and adds strike-through on the reused view.
        tvBasePrice.paint.flags = tvBasePrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG

        helper.setVisible(R.id.iv_arrow_chang_price, !item.isGift)
        helper.setVisible(R.id.badgeView, StringUtil.isNotEmpty(item.remark))

        // Scans all billed SKUs for this skuId to collect its sale and return quantities, stopping
        // once both are found. For example, a SKU with one SALE and one RETURN entry breaks after
        // the second hit, and a missing entry displays 0.
        var countSale = "0"
        var countReturn = "0"
        var count = 0
        for (model in BillingDataManager.getInstance().allSkuArray) {
            if (model.skuId == item.skuId) {
                if (model.billType == BillType.SALE) {
                    countSale = model.getCheckQtyStr()
                    count++
                }
                if (model.billType == BillType.RETURN) {
                    countReturn = model.getCheckQtyStr()
                    count++
                }

                if (count == 2) {
                    break
                }
            }
        }

        helper.setText(R.id.tv_qty_sale, countSale)
        helper.setText(R.id.tv_qty_return, countReturn)

        // Clicks on these child views are routed to the adapter's item-child click listener.
        helper.addOnClickListener(
            *intArrayOf(
                R.id.btn_buy_history,
                R.id.btn_remark,
                R.id.btn_minus,
                R.id.btn_add,
                R.id.layout_gift,
                R.id.btn_update_price,
                R.id.btn_bind_cus_sku_id,
                R.id.tv_cus_sku_id
            )
        )

        //对接客户条码
        val isShowCusSkuId =
            if (dataManager.showCusSkuCode && StringUtil.isNotEmpty(item.shopSkuId)) true else false
        // The bind button appears only when customer codes are shown, hasNotGuestDrp passes and
        // this SKU has no customer code yet. The code label appears instead when a code exists.
        val isShowBindBtn =
            if (dataManager.showCusSkuCode && dataManager.hasNotGuestDrp() && StringUtil.isEmpty(item.shopSkuId)) true else false

        helper.setVisible(
            R.id.btn_bind_cus_sku_id, isShowBindBtn
        )
        helper.setVisible(R.id.tv_cus_sku_id_title, isShowCusSkuId)
        helper.setVisible(R.id.tv_cus_sku_id, isShowCusSkuId)
        helper.setText(R.id.tv_cus_sku_id, item.shopSkuId)

        val tvCusSkuId = helper.getView<TextView>(R.id.tv_cus_sku_id)
        ViewUtil.setRightBtnImg(tvCusSkuId, 0, 0, 12, 12)
    }


    /**
     * Shared by every quantity field; the row's model is read from the tag that initQtyEdit sets
     * on each bind.
     */
    private val onFocusChangeListener = View.OnFocusChangeListener { view: View, hasFocus: Boolean ->
        val editText = view as EditText
        val str = editText.text.toString()
        val model = editText.tag as SkuCheckModel
        if (hasFocus) {
            editText.addTextChangedListener(mWatcher)
            curFocusEdit = editText
            val dataManager = BillingDataManager.getInstance()
            if (!MenuConfigManager.hasOnlySalePermission() &&
                dataManager.orderType != OrderType.REQUISITION && dataManager.orderType != OrderType.STOCKTAKING
            ) { //非仅销售权限，且不是调拨、盘点单时，可以输入负数
                mKeyboardView?.setPointText("-")
            } else {
                mKeyboardView?.setPointText("")
            }
            mKeyboardView?.bindEdit(editText)
            mKeyboardView?.setNumberFormat(true)
            (mContext as SkuBillingActivity).showOrHieKeyBoard(true)
            // The cursor first moves to the end. A plain 0 or -0 is then cleared so typing starts
            // fresh; any other value is fully selected so the next key replaces it.
            try {
                editText?.setSelection(str.length)
            } catch (e: Exception) {

            }
            if (str == "0" || str == "-0") {
                editText.setText("")
            } else {
                try {
                    Selection.selectAll(editText.text as Spannable)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else { //失去焦点时
            if (str == "" || str == "-") {//输入为空且原数量为0时，恢复显示0
                if (model.getCheckQtyStr() == "0") {
                    editText.setText("0")
                }
            }
            // Removing the watcher on blur keeps text set during binding of recycled rows from
            // writing into models.
            editText.removeTextChangedListener(mWatcher)
        }
    }


    /**
     * A single watcher instance, added on focus and removed on blur, so at most one field carries
     * it at a time.
     */
    private val mWatcher: FloatTextWatcher =
        object : FloatTextWatcher(10, 4) {
            override fun afterTextChanged(editable: Editable) {
                //只处理当前获得焦点的编辑框的输入
                val view = recyclerView!!.findFocus()
                // Drops changes from any view that is not the focused field.
                if (view == null || curFocusEdit == null || curFocusEdit !==
                    view
                ) {
                    return
                }
                val inputVal = editable.toString()
                var checkQty = inputVal
                // Empty input counts as 0, except in stocktaking, where the empty string is stored
                // as is.
                if (TextUtils.isEmpty(inputVal) && BillingDataManager.getInstance().orderType !== OrderType.STOCKTAKING) {
                    checkQty = "0"
                }
                val model = curFocusEdit?.tag as SkuCheckModel?
                if (model != null) {
                    if (curFocusEdit != null && curFocusEdit!!.id == R.id.ed_checked_qty) {
                        // While a range is selected, as right after focus selects all, the change
                        // is ignored and the model keeps its old value.
                        if ((curFocusEdit?.selectionEnd ?: 0) > (curFocusEdit?.selectionStart ?: 0)) {
                            return
                        }
                        model.checkQtyStr = checkQty

                        //仅退货时，将输入值加上负号显示
                        val dataManager = BillingDataManager.getInstance()
                        // A purchase order that already has an order and an outbound direction
                        // counts as a return purchase.
                        val hasReturnPurchase =
                            dataManager.orderType === OrderType.PURCHASE_ORDER && dataManager.hasOrder()
                                    && dataManager.inOutEnum == InOutEnum.OUT
                        // In return-only cases a positive entry is rewritten with a leading minus,
                        // so typing 3 shows -3. That setText re-enters this watcher with -3, which
                        // is not positive, so the rewrite stops, but onCommit runs on both passes.
                        // The delayed call moves the cursor to the end after the text settles.
                        if ((MenuConfigManager.hasOnlyReturnPermission()
                                    || dataManager.isBookReturn
                                    || hasReturnPurchase)
                            && NumberUtils.compareTo(model.getCheckQtyStr(), "0") > 0
                        ) {
                            curFocusEdit?.setText("-" + model.getCheckQtyStr())
                            curFocusEdit?.postDelayed({
                                curFocusEdit?.setSelection(curFocusEdit?.text.toString().length)
                            }, 100)
                        }

                        if (curFocusEdit?.text.toString().contains("-")) {
                            curFocusEdit?.setTextColor(Color.parseColor("#F95757"))
                        } else {
                            curFocusEdit?.setTextColor(
                                Color.parseColor(
                                    if (hasEnoughStock(model)) "#262A2E"
                                    else BillingSkusDialog.unEnoughStockTextColor
                                )
                            )
                        }
                        // The owner is told about the change with the key "qty" after the model is
                        // updated.
                        onCommitListener?.onCommit(model, "qty")
                    } else if (BillingDataManager.getInstance().orderType === OrderType.SALE_ORDER) {
                        model.price = checkQty
                    } else {
                        model.costPrice = checkQty
                    }
                }
            }
        }


    /**
     * Stock values that are missing show as "-".
     */
    private fun initStockUi(helper: BaseViewHolder, item: SkuCheckModel) {

        //按配置的库存类型分别控制各项库存的显示
        helper.setVisible(R.id.layout_stock_actual, qtyTypeArray.contains("实际库存"))
        helper.setVisible(R.id.layout_stock_able, qtyTypeArray.contains("可售库存"))
        helper.setVisible(R.id.layout_stock_public, qtyTypeArray.contains("公有库存"))
        helper.setVisible(R.id.layout_on_way, qtyTypeArray.contains("采购在途"))
        helper.setVisible(R.id.layout_stock_actual_all, qtyTypeArray.contains("总实际"))
        helper.setVisible(R.id.layout_stock_able_all, qtyTypeArray.contains("总可售"))

        helper.setText(R.id.tv_stock_actual, item.stockActualQty ?: "-")
        helper.setText(R.id.tv_stock_able, item.saleQty ?: "-")
        helper.setText(R.id.tv_stock_public, item.lockOrderable ?: "-")
        helper.setText(R.id.tv_on_way, item.purchaseQty ?: "-")
        helper.setText(R.id.tv_stock_actual_all, item.companyWHQty ?: "-")
        helper.setText(R.id.tv_stock_able_all, item.companyOrderAble ?: "-")
    }


    /**
     * Each button stores the adapter position as its tag, next to the shared long-touch listener.
     */
    private fun initAddAndDelBtn(helper: BaseViewHolder, item: SkuCheckModel) {
        //设置添加和减去按钮
        helper.setTag(R.id.btn_add, helper.adapterPosition)
        helper.setTag(R.id.btn_minus, helper.adapterPosition)
        helper.getView<View>(R.id.btn_add).setOnTouchListener(mLongTouchListener)
        helper.getView<View>(R.id.btn_minus).setOnTouchListener(mLongTouchListener)

        // On sale orders, add fades to 0.3 once MinSaleStockHelper reports the maximum; it stays
        // visible and touchable.
        helper.setAlpha(
            R.id.btn_add,
            if (orderType === OrderType.SALE_ORDER && MinSaleStockHelper.isTheMaxCheckQty(
                    item,
                    mIsFromBillingPage
                )
            ) 0.3f else 1f
        )

        // Minus fades when a non-returnable SKU on a sale order is at 0. It also fades when a
        // not-negative type is configured and the quantity is 0 or less, for example quantity -1
        // with a non-empty getNotNegativeType.
        helper.setAlpha(
            R.id.btn_minus,
            if ((orderType === OrderType.SALE_ORDER
                        && item.notReturnSku
                        && NumberUtils.compareTo(item.getCheckQtyStr(), "0") == 0)
                || (!TextUtils.isEmpty(OrderType.getNotNegativeType())
                        && NumberUtils.compareTo(item.getCheckQtyStr(), "0") <= 0)
            ) 0.3f else 1f
        )

        // convert later sets btn_minus and btn_add visibility from showMuchHandle, which overrides
        // the last two calls; only the quantity field keeps this result.
        helper.setVisible(R.id.ed_checked_qty, isQtyHandleVisible)
        helper.setVisible(R.id.btn_minus, isQtyHandleVisible)
        helper.setVisible(R.id.btn_add, isQtyHandleVisible)
    }

    private fun initQtyEdit(helper: BaseViewHolder, item: SkuCheckModel) {
        //设置显示数量与颜色
        val edQty = helper.getView<EditText>(R.id.ed_checked_qty)
        edQty.isEnabled = !showMuchHandle
        edQty.tag = item
        // Filters are replaced on every bind with a SaleStockFilter tied to this field.
        edQty.filters = arrayOf<InputFilter>(
            SaleStockFilter(edQty, false)
        )
        // The shared listener is attached once per view and reads the current model from the tag,
        // so later binds reuse it.
        if (edQty.onFocusChangeListener == null) {
            edQty.onFocusChangeListener = onFocusChangeListener
        }
        // The watcher is attached only while the field is focused, so this setText does not write
        // back into the model in that case.
        edQty.setText(item.getCheckQtyStr())


        val text = item.getCheckQtyStr()
        if (text.contains("-")) {
            edQty.setTextColor(Color.parseColor("#F95757"))
        } else {
            edQty.setTextColor(
                if (hasEnoughStock(item)) Color.parseColor("#262A2E")
                else Color.parseColor(BillingSkusDialog.unEnoughStockTextColor)
            )
        }

    }

    /**
     * Only sale, book and requisition orders are checked; other types always pass. Stock below a
     * non-zero quantity fails: stock 5 with quantity 8 gives false, while stock 5 with quantity 0
     * gives true.
     */
    fun hasEnoughStock(item: SkuCheckModel): Boolean {
        var bResult = true
        if (BillingDataManager.getInstance().orderType === OrderType.SALE_ORDER ||
            BillingDataManager.getInstance().orderType === OrderType.BOOK_ORDER ||
            BillingDataManager.getInstance().orderType === OrderType.REQUISITION
        ) {
            if (NumberUtils.compareTo(
                    item.getStockQty(),
                    item.getCheckQtyStr()
                ) < 0 && NumberUtils.compareTo("0", item.getCheckQtyStr()) != 0
            ) { //库存小于数量且数量不为0时，视为库存不足
                bResult = false
            }
        }

        return bResult
    }

    /**
     * Quantity editing shows only when both update-order tip strings are empty and
     * isUnicodeBilling is false.
     */
    private val isQtyHandleVisible: Boolean
        get() = StringUtil.isEmpty(UpdateOrderUtil.getUpdateOrderQtyTipString())
                && !isUnicodeBilling
                && StringUtil.isEmpty(
            UpdateOrderUtil.getUpdatePurchaseOrderQtyTipString()
        )

    private val isUnicodeBilling: Boolean
        get() = BillingDataManager.getInstance().isUnicodeBilling

    fun setLongTouchListener(longTouchListener: LongTouchListener?) {
        mLongTouchListener = longTouchListener
    }

    /**
     * Returns MinSaleStockHelper.isTheMaxCheckQty directly, the same check that fades the add
     * button.
     */
    fun isCheckQtyAvailAble(skuCheckModel: SkuCheckModel, checkQty: String): Boolean {
        return MinSaleStockHelper.isTheMaxCheckQty(skuCheckModel, checkQty, mIsFromBillingPage)
    }

}
