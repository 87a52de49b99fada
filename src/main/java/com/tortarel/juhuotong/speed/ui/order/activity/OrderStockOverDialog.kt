/*
 * Shows, in a bottom sheet that cannot be swiped away, the SKUs whose ordered quantity is more
 * than the stock available. From here the user can go back to the home screen or apply the stock
 * limits to the bill held in BillingDataManager. bindData fills the OverStockAdapter and keeps the
 * list for the commit handler. Commit caps each matching sale SKU at its available stock, drops
 * SKUs with no stock and drops colour groups left empty. It then broadcasts a billing-page refresh
 * and returns to MainActivity.
 */
package com.tortarel.juhuotong.speed.ui.order.activity

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.example.purchaselibrary.model.OnCommitListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.old.base.ActionConstant
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts
import com.tortarel.jht.midappfeaturesmodule.constant.BillType
import com.tortarel.jht.midappfeaturesmodule.model.response.order.SkuOverStockModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity
import com.tortarel.juhuotong.speed.ui.order.adapter.OverStockAdapter

class OrderStockOverDialog(context: Context) : BottomSheetDialog(context, R.style.BottomSheetDialogStyle) {

    /**
     * 父容器
     */
    private var parentContent: ViewGroup? = null

    /**
     * Set by bindData; until then it is null, so commit matches no SKU and only refreshes and
     * leaves.
     */
    private var mSkus: List<SkuOverStockModel>? = null
    private var mAdapter: OverStockAdapter? = null
    private var mRecyclerView: RecyclerView? = null
    private var mBackBtn: TextView? = null
    private var mCommitBtn: TextView? = null
    var onCommitListener: OnCommitListener? = null


    /**
     * Order matters: views can be found only after setContentView, and initDialog and initListener
     * use the fields that initView assigns.
     */
    init {
        setContentView(R.layout.dialog_order_stock_over)
        initView()
        initDialog()
        initListener()
    }

    private fun initView() {
        parentContent = findViewById(R.id.design_bottom_sheet)
        mBackBtn = findViewById(R.id.btn_back)
        mCommitBtn = findViewById(R.id.btn_commit)
        // Commit is hidden in SKU-sort mode; bindData may also hide it later but never shows it
        // again.
        mCommitBtn?.visibility =
                if (BillingDataManager.getInstance().isSkusSort) View.GONE else View.VISIBLE
        mRecyclerView = findViewById(R.id.recyclerView)
        mAdapter = OverStockAdapter().apply { bindToRecyclerView(mRecyclerView) }
        mAdapter?.setFooterView(layoutInflater.inflate(R.layout.footer_room, null))
    }

    /**
     * 初始化底部弹窗
     */
    private fun initDialog() {
        //禁止下滑隐藏弹窗
        parentContent?.post { behavior.setHideable(false) }
        // Runs on each show: setting the peek height to the sheet's full measured height makes it
        // open fully expanded rather than partly collapsed.
        setOnShowListener {
            val bottomSheet = parentContent!!.parent as CoordinatorLayout
            val behavior = BottomSheetBehavior.from(parentContent!!)
            behavior.peekHeight = parentContent!!.height
            (bottomSheet.parent).requestLayout()
        }
    }

    private fun initListener() {
        findViewById<View>(R.id.iv_close)?.setOnClickListener {
            dismiss()
        }
        mBackBtn?.setOnClickListener {
            goHome()
        }
        mCommitBtn?.setOnClickListener {
            val instance = BillingDataManager.getInstance()
            // Keyed by skuId, so entries sharing an id collapse to the last one added.
            val skusMap: HashMap<Any?, SkuOverStockModel> = HashMap()
            mSkus?.forEach {
                skusMap[it.skuId] = it
            }
            val colorSkusModels: ArrayList<ColorSkusModel> = arrayListOf()
            // Walks every goods item and colour group of the current bill; only sale-type SKUs
            // found in the over-stock list are changed.
            for (goodsModel in instance.goodsArray) {
                for (colorSkusModel in goodsModel.colorSkus) {
                    val skusArr: ArrayList<SkuCheckModel> = arrayListOf()
                    for (sku in colorSkusModel.skus) {
                        if (sku.billType == BillType.SALE && skusMap.containsKey(sku.skuId)) {
                            val orderStockModel: SkuOverStockModel? = skusMap[sku.skuId]
                            // Example: available stock 3 sets checkedQty to 3, while 0 or below
                            // queues the SKU for removal.
                            val enableOrderStock = StringUtil.toInt(orderStockModel?.enableOrderStock)
                            //可用库存大于0时改为可用数量，否则移除该SKU
                            if (enableOrderStock > 0) {
                                sku.checkedQty = enableOrderStock
                            } else {
                                skusArr.add(sku)
                            }
                        }
                    }
                    // If every SKU of the colour was queued, the whole colour is removed below;
                    // otherwise only the queued SKUs are dropped, after the inner loop, so the
                    // list is not changed while it is iterated. A colour with no SKUs also matches
                    // (0 == 0). Example: A at stock 2 and B at 0 keeps A with qty 2 and loses B;
                    // if both are 0 the colour goes.
                    if (skusArr.size == colorSkusModel.skus.size) {
                        colorSkusModels.add(colorSkusModel)
                    } else {
                        colorSkusModel.skus.removeAll(skusArr)
                    }
                }
            }
            // Whole colour groups are removed only after the walk over goodsArray has finished.
            if(colorSkusModels.size>0){
                colorSkusModels.forEach {
                    instance.removeColorSku(it)
                }
            }

            // Makes the billing page reload from the changed BillingDataManager data before this
            // screen is left.
            LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_NOTIFY_BILLING_PAGE)
            goHome()
        }
    }

    /**
     * Opens MainActivity and finishes the host activity; used by both back and commit.
     */
    private fun goHome(){
        activity().startActivity(Intent(activity(), MainActivity::class.java))
        activity().finish()
    }

    /**
     * Any skuId that appears twice hides commit, because the commit map would keep only one entry
     * per id.
     */
    fun bindData(skus: List<SkuOverStockModel>?) {
        mSkus = skus
        mAdapter?.setNewData(skus)

        val skusId = arrayListOf<Any?>()
        var isExit = false
        mSkus?.forEach {
            if (!skusId.contains(it.skuId)) {
                skusId.add(it.skuId)
            } else {
                isExit = true
            }
        }
        if (isExit) {
            mCommitBtn?.visibility = View.GONE
        }
    }

    // 找到对应的activity
    private fun scanForActivity(cont: Context?): Activity? {
        if (cont == null)
            return null
        // Unwraps the baseContext chain until an Activity is found, or returns null when the chain
        // ends without one.
        return if (cont is Activity)
            cont
        else if (cont is ContextWrapper)
            scanForActivity(cont.baseContext)
        else
            null
    }

    private fun activity(): BaseActivity {
        // The dialog must be built from a BaseActivity or a wrapper around one, or this cast
        // throws.
        return scanForActivity(context) as BaseActivity
    }
}
