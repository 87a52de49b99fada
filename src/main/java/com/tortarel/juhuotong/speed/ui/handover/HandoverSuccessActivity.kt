/*
 * Shows the result screen after a handover is created or a stall signs for a batch, chosen by the
 * "from" extra, which defaults to HANDOVER. Callers launch it through the two companion builders,
 * which pack display rows and one hidden marker row into the "list" extra. onCreate first splits
 * that marker out of the rows, then uses it to style the header, and only then hands the remaining
 * rows to the adapter. The buttons post RxBus events that close the earlier handover screens, then
 * reopen the search screen for the matching flow.
 */
package com.tortarel.juhuotong.speed.ui.handover

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding4.view.longClicks
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.kotlin.formatNumber
import com.tortarel.jht.basemodule.utils.kotlin.glideIntoAsBitmapPath
import com.tortarel.jht.basemodule.utils.kotlin.parseBoolean
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.kotlin.setTint
import com.tortarel.jht.basemodule.utils.rxjava.RxBus
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.HandoverTypeEnum
import com.tortarel.jht.midappfeaturesmodule.event.HandoverBatchListEvent
import com.tortarel.jht.midappfeaturesmodule.event.HandoverSearchEvent
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum
import com.tortarel.juhuotong.speed.R
import kotlin.jvm.JvmStatic

@Suppress("LABEL_NAME_CLASH", "LABEL_NAME_CLASH", "LABEL_NAME_CLASH")
class HandoverSuccessActivity : BaseActivity() {

    /**
     * A missing or wrong-type extra falls back to HANDOVER, so a bare launch behaves like the
     * handover flow.
     */
    private val mFrom by lazy {
        intent.getSerializableExtra("from") as? HandoverTypeEnum ?: HandoverTypeEnum.HANDOVER
    }
    /**
     * A missing extra yields an empty list, which leaves the RecyclerView empty and the marker
     * builders untouched.
     */
    private val mPutList by lazy {
        intent.getSerializableExtra("list") as? ArrayList<Pair<String, String>> ?: ArrayList()
    }

    private val mStatusIv by lazy { findViewById<ImageView>(R.id.status_iv) }
    private val mStatusTv by lazy { findViewById<TextView>(R.id.status_tv) }
    private val mRv by lazy { findViewById<RecyclerView>(R.id.rv) }
    private val mLeftTv by lazy { findViewById<TextView>(R.id.left_tv) }
    private val mPrintTipTv by lazy { findViewById<TextView>(R.id.print_tip_tv) }
    private val mRightTv by lazy { findViewById<TextView>(R.id.right_tv) }

    /**
     * Rows actually rendered: mPutList minus the hidden marker row, filled by initData before the
     * adapter is created.
     */
    private val mShowList = ArrayList<Pair<String, String>>()

    /** 用于打印,handover 时使用*/
    private val mGhIdSb = StringBuilder()

    /** 当档口签收时，全部/部分 收货*/
    private val mStatusTypeSb = StringBuilder("")

    /**
     * The order matters: initView reads mStatusTypeSb and initRv binds mShowList, and initData
     * fills both of them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_handover_success)
        initData()
        initView()
        initEvent()
        initRv()
    }

    /**
     * Routes each row by its key: the marker key for the current flow goes into a builder, and
     * every other row is shown. A marker row belonging to the other flow would be displayed as a
     * normal row.
     */
    private fun initData() {
        when (mFrom) {
            HandoverTypeEnum.HANDOVER -> {
                mShowList.clear()
                mPutList.forEach {
                    if (it.first == "不显示ghIdStr") {
                        mGhIdSb.clear(); mGhIdSb.append(it.second)
                    } else {
                        mShowList.add(it)
                    }
                }
            }

            HandoverTypeEnum.STALL_SIGNATURE -> {
                mShowList.clear()
                mPutList.forEach {
                    if (it.first == "不显示isAll") {
                        // The builder writes this value with Boolean.toString(), so "true" selects
                        // 全部收货 and anything else selects 部分收货.
                        val isAll = it.second.parseBoolean()
                        mStatusTypeSb.clear(); mStatusTypeSb.append(if (isAll) "全部收货" else "部分收货")
                    } else {
                        mShowList.add(it)
                    }
                }
            }

            else -> {}
        }

    }

    /**
     * The adapter holds mShowList itself, so rows must be final before this runs.
     */
    private fun initRv() {
        mRv.adapter = object : BaseRecyclerViewAdapter<Pair<String, String>>(
            R.layout.appm_item_handover_success, mShowList
        ) {
            override fun convert(holder: BaseViewHolder, t: Pair<String, String>, position: Int) {
                holder.getView<TextView>(R.id.name_tv).text = t.first
                holder.getView<TextView>(R.id.des_tv).text = t.second
            }
        }
    }

    private fun initEvent() {
        mLeftTv.preventMultipoint(this).subscribe {
            handleLeftClick()
        }
        // The dialog opens inside the longClicks handler, not in subscribe, so the subscription
        // only keeps the listener attached. Returning false for other flows leaves the long press
        // unconsumed.
        mLeftTv.longClicks { handleLeftLongClick() }.autoDispose2MainE(this).subscribe {

        }
        mRightTv.preventMultipoint(this).subscribe {
            handleRightClick()
        }
    }

    /**
     * In both flows the earlier search screen is told to finish and a fresh one is started, so
     * only one search screen stays in the stack.
     */
    private fun handleRightClick() {
        when (mFrom) {
            HandoverTypeEnum.HANDOVER -> {
                RxBus.get().post(HandoverBatchListEvent("finish"))
                RxBus.get().post(HandoverSearchEvent("finish"))
                finish()
                HandoverSearchActivity.startActivity4Handover(this)
            }

            HandoverTypeEnum.STALL_SIGNATURE -> {
                RxBus.get().post(HandoverSearchEvent("finish"))
                finish()
                HandoverSearchActivity.startActivity4DangKou(this)
                // Posted as sticky after the start call, so the newly launched search screen can
                // still receive it once it subscribes.
                RxBus.get().postSticky(HandoverSearchEvent("refreshList"))
            }

            else -> {}
        }
    }

    /**
     * Only the handover flow prints; it passes the ID from the hidden row, which is empty if the
     * caller gave null.
     */
    private fun handleLeftClick() {
        when (mFrom) {
            HandoverTypeEnum.HANDOVER -> {
                PrintManager(this, PrintTypeEnum.PRINT_GOODSHAND).printOrder(mGhIdSb.toString(), "")
            }

            else -> {}
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the print flow returns RESULT_OK for PRINT_REQUEST, the same order is printed
        // again, so a print can finish after a printer is chosen.
        if (requestCode == PrintManager.PRINT_REQUEST && resultCode == Activity.RESULT_OK) {
            PrintManager(this, PrintTypeEnum.PRINT_GOODSHAND).printOrder(mGhIdSb.toString(), "")
        }
    }

    /**
     * The Boolean return feeds the longClicks handled predicate, so true consumes the long press.
     */
    private fun handleLeftLongClick(): Boolean {
        return when (mFrom) {
            HandoverTypeEnum.HANDOVER -> {
                PrintManager(this, PrintTypeEnum.PRINT_GOODSHAND).showPrintersDialog()
                true
            }

            else -> false
        }
    }

    private fun initView() {
        // Unlike the right button, back in the stall flow posts a batch-list refresh and reopens
        // no search screen.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                when (mFrom) {
                    HandoverTypeEnum.HANDOVER -> {
                        RxBus.get().post(HandoverBatchListEvent("finish"))
                        RxBus.get().post(HandoverSearchEvent("finish"))
                        HandoverSearchActivity.startActivity4Handover(this@HandoverSuccessActivity)
                    }
                    HandoverTypeEnum.STALL_SIGNATURE -> {
                        RxBus.get().post(HandoverSearchEvent("finish"))
                        RxBus.get().post(HandoverBatchListEvent("refresh"))
                    }

                    else -> {}
                }
                // Runs for every flow, including unhandled ones, so back always closes this
                // screen.
                finish()
            }
        })

        when (mFrom) {
            HandoverTypeEnum.HANDOVER -> {
                initTitleLayout("创建完成")
                mStatusIv.glideIntoAsBitmapPath(this, R.drawable.ic_status_success)
                mStatusTv.text = "创建完成"
                mPrintTipTv.setNewVisibility(View.VISIBLE)
                mLeftTv.setNewVisibility(View.VISIBLE)
                mLeftTv.text = "打印交接单"
                mRightTv.setNewVisibility(View.VISIBLE)
                mRightTv.text = "继续扫描"
            }

            // The title and status text both come from the marker. If the marker is missing, the
            // builder is empty, giving a blank title and the primary tint.
            HandoverTypeEnum.STALL_SIGNATURE -> {
                val str = mStatusTypeSb.toString()
                initTitleLayout(str)
                mStatusIv.glideIntoAsBitmapPath(this, R.drawable.ic_status_success)
                if (str == "全部收货") {
                    mStatusIv.setTint(resources.getColor(R.color.accent_green))
                } else {
                    mStatusIv.setTint(resources.getColor(R.color.accent_primary))
                }
                mStatusTv.text = str
            }

            else -> {}
        }

        // The top back button goes through the dispatcher, so it runs the same callback as the
        // system back.
        findViewById<View>(R.id.top_back_btn).preventMultipoint(this).subscribe {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    companion object {
        @JvmStatic
        fun startActivity4DangKou(
            context: Context?,
            isAll: Boolean?,
            batchNo: String?,
            number: String?,
            receivedNumber: String?,
            shippingCompany: String?,
            remark: String?,
        ) {
            // A null context silently skips the launch.
            if (context == null) return

            val intent = Intent(context, HandoverSuccessActivity::class.java)
            intent.putExtra("from", HandoverTypeEnum.STALL_SIGNATURE)
            val list = ArrayList<Pair<String, String>>()
            list.add(Pair("批次号", batchNo ?: ""))
            // Counts pass through formatNumber, while text fields only turn null into "".
            list.add(Pair("包裹数", number.formatNumber()))
            list.add(Pair("已收", receivedNumber.formatNumber()))
            list.add(Pair("货运公司", shippingCompany ?: ""))
            list.add(Pair("备注", remark ?: ""))

            // ！！！仅档口签收流程使用，不应该在特殊条件下渲染
            list.add(Pair("不显示isAll", (isAll ?: false).toString()))
            intent.putExtra("list", list)
            context.startActivity(intent)
        }

        /**
         * @param ghIdStr 交接单ID
         * */
        @JvmStatic
        fun startActivity4Handover(
            context: Context?,
            batchNo: String?,
            number: String?,
            shippingCompany: String?,
            remark: String?,
            ghIdStr: String?,
        ) {
            // Builds the same rows as the stall builder minus 已收, ending with the hidden
            // handover-ID row.
            if (context == null) return
            val intent = Intent(context, HandoverSuccessActivity::class.java)
            intent.putExtra("from", HandoverTypeEnum.HANDOVER)
            val list = ArrayList<Pair<String, String>>()
            list.add(Pair("批次号", batchNo ?: ""))
            list.add(Pair("包裹数", number.formatNumber()))
            list.add(Pair("货运公司", shippingCompany ?: ""))
            list.add(Pair("备注", remark ?: ""))

            // ！！！仅快递交接流程使用，不应该在特殊条件下渲染
            list.add(Pair("不显示ghIdStr", ghIdStr ?: ""))
            intent.putExtra("list", list)
            context.startActivity(intent)
        }
    }

}
