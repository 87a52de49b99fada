/*
 * A bottom-sheet dialog lists purchase-order SKU rows whose quantities go over the allowed amount.
 * On commit it rewrites the quantities in the shared BillingDataManager goods list to each row's
 * canInQty. bindData supplies the rows and the tip text. The commit click matches goods SKUs to
 * rows by skuId, sets their quantities, drops color groups or goods that end up empty, and then
 * calls the OnCommitListener. On show, the sheet's behavior is adjusted so it opens at its full
 * height and cannot be swiped away.
 */
package com.tortarel.juhuotong.speed.ui.order.activity

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.example.purchaselibrary.model.OnCommitListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.purchase.PurchaseOrderMsgModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.GoodsModel
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.order.adapter.PurchaseOverStockAdapter

/**
 * 采购 采购单超出库存
 */
class PurchaseOrderStockOverDialog(context: Context) :
    BottomSheetDialog(context, R.style.BottomSheetDialogStyle) {

    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: PurchaseOverStockAdapter? = null

    private var mBackBtn: TextView? = null
    private var mCommitBtn: TextView? = null
    private var mTipTv: TextView? = null

    /**
     * Set only by bindData. While it is null the commit step matches no SKU, though empty color
     * groups are still removed.
     */
    private var mSkus: MutableList<PurchaseOrderMsgModel>? = null
    private var parentContent: ViewGroup? = null

    init {
        setContentView(R.layout.dialog_purchase_order_stock_over)
        initView()
        initDialog()
        initListener()
    }


    private fun initView() {
        parentContent = findViewById(R.id.design_bottom_sheet)

        mBackBtn = findViewById(R.id.btn_back)
        mTipTv = findViewById(R.id.tv_tip)
        mCommitBtn = findViewById(R.id.btn_commit)
        // The commit button is visible only when isSkusSort is exactly false; a null or true value
        // hides it.
        mCommitBtn?.visibility = if (BillingDataManager.getInstance()
                .isSkusSort == false
        ) View.VISIBLE else View.GONE

        mRecyclerView = findViewById(R.id.recyclerView)
        mAdapter = PurchaseOverStockAdapter()
        mAdapter?.bindToRecyclerView(mRecyclerView)
        mAdapter?.setFooterView(layoutInflater.inflate(R.layout.footer_room, null))
    }


    private fun initDialog() {
        // The post makes this run after the sheet's layout pass. With isHideable false, a downward
        // drag cannot hide the sheet.
        parentContent?.post { behavior.isHideable = false }
        setOnShowListener {
            // Peek height is set to the sheet's measured height, so the sheet opens fully expanded
            // rather than at the default peek.
            val layout = parentContent!!.parent as CoordinatorLayout
            val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(parentContent!!)
            behavior.peekHeight = parentContent!!.height
            layout.parent.requestLayout()
        }
    }

    private fun initListener() {
        // 关闭弹层
        findViewById<View>(R.id.iv_close)?.setOnClickListener {
            dismiss()
        }
        mBackBtn?.setOnClickListener {
            dismiss()
        }
        // 修改数量
        mCommitBtn?.setOnClickListener {
            val billingDataManager = BillingDataManager.getInstance()
            val map = HashMap<String, PurchaseOrderMsgModel>()
            // Rows are indexed by skuId. Rows with a null id are skipped, and a later row with the
            // same id replaces an earlier one.
            mSkus?.forEach { it.skuId?.let { id -> map[id] = it } }
            val removeList = mutableListOf<ColorSkusModel>()
            billingDataManager.goodsArray.forEach { model ->
                model.colorSkus.forEach colorSkus@{ colorSkus ->
                    colorSkus.skus.forEach sku@ { sku ->
                        if (map.containsKey(sku.skuId)) {
                            val skuMode = map[sku.skuId]

                            // A missing canInQty counts as "0".
                            var qty = skuMode?.canInQty ?: "0"
                            if (UserConfigManager.getIsUseOrderQtyDecimal()) {
                                // In decimal mode the raw string goes into checkedStocktakingQty,
                                // and the truncation and the checkedQty update below are skipped.
                                sku.checkedStocktakingQty = qty
                                return@sku
                            }

                            // In integer mode the fractional part is dropped, so "12.7" becomes
                            // "12". A result of zero or less sets checkedQty to 0 and qty to "0".
                            if (qty.contains(".")) {
                                qty = qty.split(".")[0]
                            }
                            val qtyInt = StringUtil.toInt(qty)
                            if (qtyInt > 0) {
                                sku.checkedQty = qtyInt
                                sku.qty = qty
                            } else {
                                sku.checkedQty = 0
                                sku.qty = "0"
                            }
                        }
                    }
                    // color sku
                    val checkedQty = colorSkus.skus.sumOf { it.checkedQty }
                    // A color group whose SKUs sum to zero checkedQty is only recorded here. It is
                    // removed after the traversal ends.
                    if (checkedQty == 0) {
                        removeList.add(colorSkus)
                    }
                }
            }
            // 清除
            if (!UserConfigManager.getIsUseOrderQtyDecimal() && removeList.isNotEmpty()) {
                removeList.forEach { colorSkus ->
                    billingDataManager.removeColorSku(colorSkus)
                }
            }
            if (UserConfigManager.getIsUseOrderQtyDecimal()) {
                // decimal
                val goodsModels = mutableListOf<GoodsModel>()
                // In decimal mode, each goods item's checkedStocktakingQty strings are summed with
                // NumberUtils, and only items with a nonzero total are kept. For example, "0.5"
                // plus "0" gives "0.5", so that item stays.
                billingDataManager.goodsArray.forEach goods@ { goodsModel ->
                    var qty = "0"
                    goodsModel.colorSkus.forEach colorSkus@{ colorSkus ->
                        colorSkus.skus.forEach sku@ { sku ->
                            qty = NumberUtils.add(qty, sku.checkedStocktakingQty)
                        }
                    }
                    if (NumberUtils.compareTo(qty, "0") != 0) {
                        goodsModels.add(goodsModel)
                    }
                }
                // The list is cleared and refilled in place, so anything holding the same
                // goodsArray reference sees the filtered items.
                billingDataManager.goodsArray.clear()
                billingDataManager.goodsArray.addAll(goodsModels)
            }
            // Nothing happens unless a listener is set. Even then, an empty allSkuArray shows a
            // toast instead of calling onCommit. The dialog is dismissed either way.
            onCommitListener?.let {
                if (billingDataManager.allSkuArray.isEmpty()) {
                    ToastUtil.getInstance().showToast("没有可开单的商品")
                } else {
                    onCommitListener?.onCommit(null)
                }
            }
            dismiss()
        }
    }


    /**
     * Follows the chain of ContextWrapper base contexts recursively until it finds an Activity. It
     * returns null if the chain ends without one.
     */
    private fun scanForActivity(cont: Context?): Activity? {
        if (cont == null) return null
        else if (cont is Activity) return cont
        else if (cont is ContextWrapper) return scanForActivity(cont.baseContext)
        return null
    }

    private fun activity(): BaseActivity {
        val activity: Activity? = scanForActivity(context)
        // The cast throws if no Activity was found or if the Activity is not a BaseActivity.
        return activity as BaseActivity
    }


    private var onCommitListener: OnCommitListener? = null

    fun getOnCommitListener(): OnCommitListener? {
        return onCommitListener
    }

    fun setOnCommitListener(listener: OnCommitListener?) {
        onCommitListener = listener
    }


    fun bindData(skus: MutableList<PurchaseOrderMsgModel>?) {
        mSkus = skus
        // The tip shows the moreRate of the first row only, with trailing zeros filtered out.
        mTipTv?.text = "以下商品入库数量，不允许超过溢装比例${StringUtil.filterEndZero(skus?.get(0)?.moreRate)}%"
        mAdapter?.setNewData(skus)
    }
}
