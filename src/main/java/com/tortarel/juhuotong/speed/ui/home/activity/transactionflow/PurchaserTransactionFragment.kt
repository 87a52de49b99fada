/*
 * Shows a list with a header whose radio buttons pick a day range and announce it over RxBus.
 * initView builds the adapter over mList, binds it to the RecyclerView and adds an inflated
 * header. initHeadView then looks up the header views and installs the radio listener. Each check
 * posts a PurchaserTransactionFlowTimeEvent carrying type 1 to 4, which the hosting activity turns
 * into dates. No presenter is created and nothing here adds to mList.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.transactionflow

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseFragment
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter
import com.tortarel.jht.basemodule.old.basemvp.baseinterface.IBaseView
import com.tortarel.jht.basemodule.utils.rxjava.RxBus
import com.tortarel.jht.midappfeaturesmodule.event.PurchaserTransactionFlowTimeEvent
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.R.id as Id

class PurchaserTransactionFragment : BaseFragment<BasePresenter<IBaseView?>>() {
    /**
     * Resolved through requireView on first use, which throws if the fragment has no view at that
     * moment.
     */
    private val mNumberTv by lazy { requireView().findViewById<TextView>(Id.number_tv) }
    private val mMoneyTv by lazy { requireView().findViewById<TextView>(Id.money_tv) }
    private val mRv by lazy { requireView().findViewById<RecyclerView>(Id.rv) }
    /**
     * Passed to the adapter; nothing in this class adds to it.
     */
    private val mList = ArrayList<String>()
    private var mAdapter: PurchaserTransactionAdapter?=null

    override fun provideLayoutResId(): Int {
        return R.layout.appm_f_purchaser_transaction
    }

    override fun createPresenter(): BasePresenter<IBaseView?>? {
        return null
    }

    override fun initView(rootView: View) {
        mAdapter = PurchaserTransactionAdapter(R.layout.appm_f_purchaser_transaction_item, mList)
        // Reading mRv here runs its lazy lookup, so the fragment's view must already exist when
        // initView is called.
        mAdapter?.bindToRecyclerView(mRv)
        //获取头布局
        val inflate = layoutInflater.inflate(R.layout.pulltoreflesh_refresh_head, null)

        //添加头布局
        mAdapter?.setHeaderView(inflate)
        // The header's views live in this inflated layout, not in the fragment root, so they are
        // found from it rather than through requireView.
        initHeadView(inflate)
    }

    /**
     * Nullable header views, set once in initHeadView and null until then.
     */
    private var mDayRg: RadioGroup? = null
    private var mTodayTv: RadioButton? = null
    private var mYesterdayTv: RadioButton? = null
    private var mLast7DaysTv: RadioButton? = null
    private var mLast30DaysTv: RadioButton? = null
    private var mDayLl: LinearLayout? = null
    private var mDayTv: TextView? = null


    private var mGoneLl: LinearLayout? = null
    private var mBillerTv: TextView? = null
    private var mShippingWarehouseTv: TextView? = null
    private var mShopTv: TextView? = null

    private var mMoreShowClickLl: LinearLayout? = null
    private var mMoreShowClickTv: TextView? = null

    private fun initHeadView(headerView: View?) {
        // Returns without wiring anything if no header was given, leaving every header field null.
        headerView ?: return
        mDayRg = headerView.findViewById(Id.day_rg)
        mTodayTv = headerView.findViewById(Id.today_tv)
        mYesterdayTv = headerView.findViewById(Id.yesterday_tv)
        mLast7DaysTv = headerView.findViewById(Id.last_7_days_tv)
        mLast30DaysTv = headerView.findViewById(Id.last_30_days_tv)
        mDayLl = headerView.findViewById(Id.day_ll)
        mDayTv = headerView.findViewById(Id.day_tv)

        mGoneLl = headerView.findViewById(Id.gone_ll)
        mBillerTv = headerView.findViewById(Id.biller_tv)
        mShippingWarehouseTv = headerView.findViewById(Id.shipping_warehouse_tv)
        mShopTv = headerView.findViewById(Id.shop_tv)

        mMoreShowClickLl = headerView.findViewById(Id.more_show_click_ll)
        mMoreShowClickTv = headerView.findViewById(Id.more_show_click_tv)
        mDayRg?.setOnCheckedChangeListener { radioGroup, i ->
            radioGroup ?: return@setOnCheckedChangeListener
            // The checked id maps to the range type the activity reads: today 1, yesterday 2, last
            // 7 days 3, last 30 days 4. Any other id posts nothing.
            when (i) {
                Id.today_tv -> {//今天
                    // Each branch stops if its button was not found in the header, so no event is
                    // posted for it.
                    mTodayTv ?: return@setOnCheckedChangeListener
                    mTodayTv?.isChecked = true
                    // Only the type is set here; the activity computes the dates.
                    RxBus.get()
                        .post(
                            PurchaserTransactionFlowTimeEvent(
                                1
                            )
                        )
                }
                Id.yesterday_tv -> {
                    mYesterdayTv ?: return@setOnCheckedChangeListener
                    mYesterdayTv?.isChecked = true  //昨天
                    RxBus.get()
                        .post(
                            PurchaserTransactionFlowTimeEvent(
                                2
                            )
                        )
                }
                Id.last_7_days_tv -> {
                    mLast7DaysTv ?: return@setOnCheckedChangeListener
                    mLast7DaysTv?.isChecked = true  //最近7天
                    RxBus.get()
                        .post(
                            PurchaserTransactionFlowTimeEvent(
                                3
                            )
                        )
                }
                Id.last_30_days_tv -> {
                    mLast30DaysTv ?: return@setOnCheckedChangeListener
                    mLast30DaysTv?.isChecked = true  //最近30天
                    RxBus.get()
                        .post(
                            PurchaserTransactionFlowTimeEvent(
                                4
                            )
                        )
                }
            }
        }
    }

    override fun initData(rootView: View, savedInstanceState: Bundle?) {

    }

    override fun initListener() {

    }
}
