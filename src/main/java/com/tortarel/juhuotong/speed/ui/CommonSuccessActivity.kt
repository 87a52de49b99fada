/*
 * Shows a result screen after a stocktaking or purchase-order submission, with its title, labels,
 * status line and actions chosen by the "from" extra. onCreate reads the extras, then configures
 * the views, wires the clicks, attaches the adapter and finally fills mShowList from the parcelled
 * model. The same model object feeds the label rows and the status line, and it drives the
 * navigation choices in doRight and doRvOption. Callers launch the screen through the companion
 * startActivity, which sets the extras this class reads back.
 */
package com.tortarel.juhuotong.speed.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.constant.NoDataTypeEnum
import com.tortarel.jht.basemodule.old.base.ActionConstant
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType
import com.tortarel.jht.midappfeaturesmodule.constant.StocktakingAddTypeEnum
import com.tortarel.jht.midappfeaturesmodule.constant.StocktakingTypeEnum
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.PandianOrderDetailModel
import com.tortarel.jht.midappfeaturesmodule.model.response.purchase.PoDetailModel
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity
import com.tortarel.juhuotong.speed.ui.pandian.PandianDetailActivity
import com.tortarel.juhuotong.speed.ui.purchaseOrder.PoActivity
import io.reactivex.rxjava3.core.Maybe

class CommonSuccessActivity : BaseActivity() {
    /**
     * Both keys match the ones written by the companion startActivity; a missing extra leaves the
     * value null.
     */
    private val mPutId by lazy { intent.getStringExtra("id") }
    private val mPutFrom by lazy { intent.getStringExtra("from") }
    /**
     * Assigned in onCreate only when the "model" extra exists, so it stays null when the launcher
     * passed no model.
     */
    private var mPutModel: Parcelable? = null
    /**
     * Each view lookup is lazy, so it first runs after setContentView in onCreate and not at
     * construction.
     */
    private val mContentCl by lazy { findViewById<ConstraintLayout>(R.id.content_cl) }
    private val mStatusIv by lazy { findViewById<ImageView>(R.id.status_iv) }
    private val mStatusTv by lazy { findViewById<TextView>(R.id.status_tv) }
    private val mRv by lazy { findViewById<RecyclerView>(R.id.rv) }
    private val mRvOptionLl by lazy { findViewById<LinearLayout>(R.id.rv_option_ll) }
    private val mRvOptionTv by lazy { findViewById<TextView>(R.id.rv_option_tv) }
    private val mBottomOptionCl by lazy { findViewById<ConstraintLayout>(R.id.bottom_option_cl) }
    private val mLeftTv by lazy { findViewById<TextView>(R.id.left_tv) }
    private val mRightTv by lazy { findViewById<TextView>(R.id.right_tv) }
    private val mTvTip by lazy { findViewById<TextView>(R.id.tv_tip) }
    /**
     * Rows of label/value pairs shown by the adapter from initRv; initData appends to it and then
     * refreshes the adapter.
     */
    private val mShowList: ArrayList<Pair<String, String>> = arrayListOf()
    /**
     * The order matters: the model must be read before initData, and initRv must attach the
     * adapter before initData's notifyDataSetChanged, which is skipped if no adapter is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_common_success)

        if (intent.hasExtra("model")) {
            mPutModel = intent.getParcelableExtra("model")
        }

        initView()
        initEvent()
        initRv()
        initData()
    }

    @SuppressLint("CheckResult")
    private fun initEvent() {
        // Each button's click stream from preventMultipoint is subscribed once here and routed to
        // the action for the current "from" value.
        mLeftTv.preventMultipoint(this).subscribe {
            doLeft()
        }

        mRightTv.preventMultipoint(this).subscribe {
            doRight()
        }

        mRvOptionLl.preventMultipoint(this).subscribe { doRvOption() }
    }

    private fun doRvOption() {
        when (mPutFrom) {
            FROM_PAN_DIAN -> {
                // Assumes the stocktaking flow always parcels a PandianOrderDetailModel. The third
                // argument is true only when stockType equals the warehouse type description.
                val it = mPutModel as PandianOrderDetailModel
                PandianDetailActivity.startActivity(
                    this,
                    mPutId ?: "",
                    it.stockType == StocktakingTypeEnum.WAREHOUSE.des
                )
                finish()
            }
            FROM_BUY_ORDER -> {
                PoActivity.startActivity(this, true)
                finish()
            }
        }
    }

    private fun doRight() {
        when (mPutFrom) {
            FROM_PAN_DIAN -> {
                val it = mPutModel as PandianOrderDetailModel
                // An override-type warehouse stocktake sends two local broadcasts and returns to
                // MainActivity. Every other case just closes this screen.
                if (it.action == StocktakingAddTypeEnum.OVERRIDE.des && it.stockType == StocktakingTypeEnum.WAREHOUSE.des) {
                    //设置发送调整单广播
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_MAIN_JUMP_BILLING)
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_NEW_PAN_DIAN)
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                } else {
                    finish()
                }
            }
            FROM_BUY_ORDER -> {
                finish()
            }
        }
    }

    private fun doLeft() {
        when (mPutFrom) {
            FROM_PAN_DIAN -> {
            }
            FROM_BUY_ORDER -> {
            }
        }
    }

    private fun initData() {
        // Progress is dismissed on every path: no model, success and error.
        showProgress()
        // m stays null when "from" matches neither constant or no model was passed. For
        // stocktaking it holds a Maybe emitting the model after 4 rows are appended; for purchase
        // orders, after 5 rows.
        val m = when (mPutFrom) {
            FROM_PAN_DIAN -> {
                mPutModel?.let { model ->
                    Maybe.just(model as PandianOrderDetailModel)
                        .map {
                            // A null or empty warehouse name is shown as "--". The remark and
                            // supplier name rows below use the same rule.
                            mShowList.add("仓库" to it.wmsCoName.let { str -> if (str.isNullOrEmpty()) "--" else str })
                            // A null stockType falls back to a fixed label instead of "--".
                            mShowList.add("单据类型" to (it.stockType ?: "盘点单"))
                            mShowList.add("盘点单号" to it.ioId)
                            mShowList.add("备注" to it.remark.let { str -> if (str.isNullOrEmpty()) "--" else str })
                            return@map it
                        }
                }
            }
            FROM_BUY_ORDER -> {
                mPutModel?.let { model ->
                    Maybe.just(model as PoDetailModel)
                        .map {
                            mShowList.add("供应商名称" to it.supplierName.let { str -> if (str.isNullOrEmpty()) "--" else str })
                            mShowList.add("单据类型" to "采购单")
                            mShowList.add("总数量" to it.qty.formatNumber())
                            mShowList.add(
                                "总金额" to getPriceStr(
                                    OrderType.BUY_ORDER,
                                    it.amount
                                )
                            )
                            mShowList.add("备注" to it.remark.let { str -> if (str.isNullOrEmpty()) "--" else str })
                            return@map it
                        }
                }
            }
            else -> null
        }
        if (m == null) {
            dismissProgress();return;
        }
        // The status line and list refresh happen only in the success callback. Until then the
        // placeholder "0" text from initView stays visible.
        m.autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                when (mPutFrom) {
                    FROM_PAN_DIAN -> {
                        val it = it as PandianOrderDetailModel
                        // The status label depends on the same override-plus-warehouse test as
                        // doRight. For example, an override warehouse stocktake with totalStockQty
                        // 12 shows the adjustment label followed by 12; any other stocktake shows
                        // the total label.
                        val status =
                            if (it.action == StocktakingAddTypeEnum.OVERRIDE.des && it.stockType == StocktakingTypeEnum.WAREHOUSE.des) "调整数" else "总数"
                        mStatusTv.text = "$status：${it.totalStockQty.formatNumber()}"
                    }
                    FROM_BUY_ORDER -> {
                        val it = it as PoDetailModel
                        mStatusTv.text =
                            "合计金额：${getPriceStr(OrderType.BUY_ORDER, it.amount)}"
                    }
                }
                // Needed because rows were added to mShowList after the adapter was created.
                mRv.adapter?.notifyDataSetChanged()
            }, {
                dismissProgress()
            })
    }

    private fun initRv() {
        // NoDataTypeEnum.NULL is passed for the empty state. Each row binds the pair's first value
        // to name_tv and its second to des_tv.
        mRv.adapter = object : BaseRecyclerViewAdapter<Pair<String, String>>(
            R.layout.app_item_common_success,
            mShowList,
            NoDataTypeEnum.NULL
        ) {
            override fun convert(
                holder: BaseViewHolder,
                t: Pair<String, String>,
                position: Int
            ) {
                holder.getView<TextView>(R.id.name_tv).text = t.first
                holder.getView<TextView>(R.id.des_tv).text = t.second
            }
        }
    }

    /**
     * Returns the formatted amount only if the user may see this kind of price; otherwise it
     * returns "***".
     */
    private fun getPriceStr(type: OrderType, amount: String?): String {
        // Cost-price order types check the cost-price setting, and the other types check the
        // sale-price setting. For example, when isUserCostPrice(type) is true and
        // getIsShowCostPrice() is false, the result is "***" even if sale prices are enabled.
        return if ((OrderType.isUserCostPrice(type) && UserConfigManager.getIsShowCostPrice()) ||
            (!OrderType.isUserCostPrice(type) && UserConfigManager.getIsShowSalePrice())
        ) {
            amount.formatNumberPrice()
        } else {
            "***"
        }
    }

    private fun initView() {
        when (mPutFrom) {
            FROM_PAN_DIAN -> {
                initTitleLayout("盘点成功")
                mStatusIv.setImageResource(R.drawable.ic_status_success)
                mStatusTv.text = "总数：0"
                mLeftTv.text = "打印盘点单"
                mRightTv.text = "继续盘点"
                mRvOptionTv.text = "查看详情"
                (mTvTip.parent as View).setNewVisibility(View.GONE)
                mLeftTv.setNewVisibility(View.GONE)
            }
            FROM_BUY_ORDER -> {
                initTitleLayout("提交成功")
                mStatusIv.setImageResource(R.drawable.ic_status_success)
                mStatusTv.text = "合计金额：0"
                mLeftTv.text = ""
                mRightTv.text = "继续开单"
                mRvOptionTv.text = "历史"
                (mTvTip.parent as View).setNewVisibility(View.GONE)
                mLeftTv.setNewVisibility(View.GONE)
            }
        }
    }

    companion object {
        /**
         * These values are compared with the "from" extra. Any other value leaves the title and
         * labels unset, and initData returns at once.
         */
        const val FROM_PAN_DIAN = "盘点"
        const val FROM_BUY_ORDER = "采购单"

        @JvmStatic
        fun startActivity(context: Context?, from: String, id: String, model: Parcelable?) {
            // A null context launches nothing.
            if (context == null) return
            Intent(context, CommonSuccessActivity::class.java).apply {
                putExtra("id", id)
                putExtra("from", from)
                // A null model adds no extra, which is why onCreate checks hasExtra before reading
                // it.
                if (model != null) {
                    putExtra("model", model)
                }
                context.startActivity(this)
            }
        }
    }
}
