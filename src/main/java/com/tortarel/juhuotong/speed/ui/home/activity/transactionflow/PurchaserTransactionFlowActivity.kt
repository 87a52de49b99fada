/*
 * Hosts two instances of PurchaserTransactionFragment in one container and turns the day-range
 * choices made in them into start and end dates. Tab clicks swap which fragment is shown, adding
 * each one by tag only the first time it is needed. Time events travel over RxBus: a posted range
 * type reaches initBus, which stores the dates in startTimeStr and endTimeStr. It then reposts the
 * event with those dates and isF2A false, so its own handler ignores the repost. The date picker
 * path also writes both fields and posts type 4 directly.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.transactionflow

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.rxjava.RxBus
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.wheelpicker.DatePickerWindow
import com.tortarel.jht.midappfeaturesmodule.event.PurchaserTransactionFlowTimeEvent
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.R.id as Id

import io.reactivex.rxjava3.functions.Consumer

class PurchaserTransactionFlowActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, PurchaserTransactionFlowActivity::class.java))
        }
    }

    /**
     * Views are looked up lazily, so they must first be read after setContentView in onCreate has
     * run.
     */
    private val mCloseIv by lazy { findViewById<ImageView>(Id.close_iv) }
    private val mTransactionTv by lazy { findViewById<TextView>(Id.transaction_tv) }
    private val mFlowTv by lazy { findViewById<TextView>(Id.flow_tv) }
    private val mStatementsTv by lazy { findViewById<TextView>(Id.statements_tv) }
    private val mFl by lazy { findViewById<FrameLayout>(Id.fl) }

    /**
     * Current range as strings in DateUtil.YMD format; both start at offset 0, today, and are
     * overwritten by initBus and the date picker.
     */
    private var startTimeStr: String = DateUtil.getNextDay(DateUtil.YMD, 0)
    private var endTimeStr: String = DateUtil.getNextDay(DateUtil.YMD, 0)

    override fun initStatusBar(colorStr: String) {
        // The passed colour is ignored; the status bar always gets this fixed colour.
        super.initStatusBar("#036DFF")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initEvent touches the lazy views, and showTransactionF
        // needs the fl container from it.
        setContentView(R.layout.appm_a_purchaser_transaction_flow)
        initBus()
        initEvent()
        showTransactionF()
    }

    /**
     * Both tabs use the same fragment class; the two instances differ only by the tag they are
     * added under.
     */
    private val mTransactionF = PurchaserTransactionFragment()
    private val mFlowF = PurchaserTransactionFragment()

    private fun initEvent() {
        mCloseIv.setOnClickListener {
            finish()
        }

        mTransactionTv.setOnClickListener {
            showTransactionF()
        }
        mFlowTv.setOnClickListener {
            showFlowF()
        }
        mStatementsTv.preventMultipoint(this)
            .subscribe {
                ToastUtil.getInstance().showToast("跳转到对账单")
            }
    }

    private fun showFlowF() {
        // Adds the flow fragment under tag 流水 only on first use and hides the transaction fragment
        // only once it has been added, then shows flow. commitNow applies this at once, so the tag
        // checks on the next switch see the result.
        val beginTransaction = supportFragmentManager.beginTransaction()
        if (supportFragmentManager.findFragmentByTag("流水") == null) {
            beginTransaction.add(Id.fl, mFlowF, "流水")
        }
        if (supportFragmentManager.findFragmentByTag("交易") != null) {
            beginTransaction.hide(mTransactionF)
        }
        beginTransaction.show(mFlowF).commitNow()
    }

    private fun showTransactionF() {
        // Mirror of showFlowF with the tags swapped; on the first call from onCreate only the add
        // and show happen, since 流水 is not present yet.
        val beginTransaction = supportFragmentManager.beginTransaction()
        if (supportFragmentManager.findFragmentByTag("交易") == null) {
            beginTransaction.add(Id.fl, mTransactionF, "交易")
        }
        if (supportFragmentManager.findFragmentByTag("流水") != null) {
            beginTransaction.hide(mFlowF)
        }
        beginTransaction.show(mTransactionF).commitNow()
    }

    private fun initBus() {
        RxBus.get().register(PurchaserTransactionFlowTimeEvent::class.java, this, Consumer {
            // Only events with isF2A true are handled; every repost below sets it false, so this
            // handler returns on them instead of looping.
            if (!it.isF2A) {
                return@Consumer
            }
            // Each type maps to day offsets from today. For example, type 3 gives -6 to 0, seven
            // days counting both ends, and type 4 gives -29 to 0, thirty days. Any other type
            // changes nothing and posts nothing.
            when (it.timeType) {
                1 -> {//今天
                    startTimeStr = DateUtil.getNextDay(DateUtil.YMD, 0)
                    endTimeStr = DateUtil.getNextDay(DateUtil.YMD, 0)
                    RxBus.get()
                        .post(
                            PurchaserTransactionFlowTimeEvent(
                                it.timeType, false, startTimeStr, endTimeStr
                            )
                        )
                }
                2 -> {//昨天
                    startTimeStr = DateUtil.getNextDay(DateUtil.YMD, -1)
                    endTimeStr = DateUtil.getNextDay(DateUtil.YMD, -1)
                    RxBus.get()
                        .post(
                            PurchaserTransactionFlowTimeEvent(
                                it.timeType, false, startTimeStr, endTimeStr
                            )
                        )
                }
                3 -> {//最近7天
                    startTimeStr = DateUtil.getNextDay(DateUtil.YMD, -6)
                    endTimeStr = DateUtil.getNextDay(DateUtil.YMD, 0)
                    RxBus.get()
                        .post(
                            PurchaserTransactionFlowTimeEvent(
                                it.timeType, false, startTimeStr, endTimeStr
                            )
                        )
                }
                4 -> {//最近30天
                    startTimeStr = DateUtil.getNextDay(DateUtil.YMD, -29)
                    endTimeStr = DateUtil.getNextDay(DateUtil.YMD, 0)
                    RxBus.get()
                        .post(
                            PurchaserTransactionFlowTimeEvent(
                                it.timeType, false, startTimeStr, endTimeStr
                            )
                        )
                }
            }
        }, Consumer { })
    }

    private fun showDatePickerWindow() {
        // Opens on the current range. On confirm, the chosen dates replace both fields and are
        // posted with type 4, the same type as the thirty-day preset, and isF2A false so initBus
        // skips them.
        DatePickerWindow(this, startTimeStr, endTimeStr) { beginTime, endTime ->
            startTimeStr = beginTime
            endTimeStr = endTime
            RxBus.get()
                .post(
                    PurchaserTransactionFlowTimeEvent(
                        4, false, startTimeStr, endTimeStr
                    )
                )
        }.apply {
            show()
            initDate(startTimeStr, endTimeStr)
        }

    }
}
