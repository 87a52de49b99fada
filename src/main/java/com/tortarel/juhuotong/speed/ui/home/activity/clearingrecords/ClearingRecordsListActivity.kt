/*
 * Shows a paged, pull-to-refresh list of clearing records for one customer or one supplier,
 * filtered by a date range, an obsolete-records toggle and, for customers, a clear mode that the
 * hint bar switches. The filters live in activity fields that getSettleRecordList reads on every
 * request. Every filter change goes through doNet, which refreshes the date label and reloads from
 * page one; pull-up appends the next page into the shared list. The companion entry points choose
 * the record type, run permission and feature checks, and start the screen for a result with
 * request code 10. A successful result from a child screen reloads the list and passes OK back to
 * the caller.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.clearingrecords

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.JustErp.lib.utils.Animator
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.kotlin.formatNumberPrice
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.basemodule.widget.wheelpicker.DatePickerWindow
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.DropMenuPopu
import com.tortarel.jht.midappfeaturesmodule.model.response.clearaccount.SettleRecordListModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SettlementApi
import com.tortarel.jht.midappfeaturesmodule.utils.CustomerClearModelManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.VersionDetailManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import timber.log.Timber

class ClearingRecordsListActivity : BaseActivity() {
    /**
     * If the extra is missing, the screen falls back to TYPE_BUYERS and behaves as the customer
     * list.
     */
    private val formType: Int by lazy { intent?.getIntExtra("fromType", TYPE_BUYERS) ?: TYPE_BUYERS }
    /**
     * An empty string is sent to the API when no customer id was passed.
     */
    private val cusId: String by lazy { intent?.getStringExtra("cusId") ?: "" }
    private val mHintLl: LinearLayout by lazy { findViewById(R.id.hint_ll) }
    private val mHintTv: TextView by lazy { findViewById(R.id.hint_tv) }
    private val mHintCloseIv: ImageView by lazy { findViewById(R.id.hint_close_iv) }
    private val mHintClickTv: TextView by lazy { findViewById(R.id.hint_click_tv) }
    /**
     * Stays null until first resolved from CustomerClearModelManager; only customer requests
     * resolve it automatically, and the request sends mClearModel != true, so null and false send
     * the same flag.
     */
    private var mClearModel: Boolean?=null
    private val mShowObsoleteLl: LinearLayout by lazy { findViewById(R.id.show_obsolete_ll) }
    private val mShowObsoleteIv: ImageView by lazy { findViewById(R.id.show_obsolete_iv) }
    private val mSrfl: SmartRefreshLayout by lazy { findViewById(R.id.srfl) }
    private val mRv: RecyclerView by lazy { findViewById(R.id.rv) }
    private val mChooseDateBtn: View by lazy { findViewById(R.id.layout_date) }
    private val mDateText: TextView by lazy { findViewById(R.id.tv_date) }
    private val mSearchBtn: View by lazy { findViewById(R.id.btn_1) }
    private val mSearchLayout: View by lazy { findViewById(R.id.layout_search) }
    private val mSearchEdit: EditText by lazy { findViewById(R.id.ed_search) }

    /**
     * An offset of -6 through 0 covers seven days inclusive of today; for example, if today is day
     * 10 the range is days 4 to 10, matching the default label in mDateStr.
     */
    private var startTimeStr: String = DateUtil.getNextDay(DateUtil.YMD, -6)             //默认7天
    private var endTimeStr: String = DateUtil.getNextDay(DateUtil.YMD, 0)
    private var mDateStr: String = "近7天"

    private var mDateChoosePopu: DropMenuPopu? = null
    /**
     * Once the hint is closed it stays hidden for this activity instance, even when the clear mode
     * changes.
     */
    private var mIsCloseHint = false    // 是否关闭了 提示语
    /**
     * The page last requested; it is reset to 1 on refresh and rolled back when a load-more fails.
     */
    private var currentPager = 1

    /**
     * The adapter holds this exact list, so it is mutated in place and then notified, never
     * replaced.
     */
    val mList = ArrayList<SettleRecordListModel>()

    private val isCustomer get() = TYPE_BUYERS == formType     //判断是客户还是供应商的标识

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_clearing_records_list)
        initTitleLayout("清账记录")

        // Listeners are wired before the first request so the hint and filter views are ready when
        // results arrive.
        initEvent()
        initRv()
        doNet()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK != resultCode) {
            return
        }


        // Passes success up to whichever screen launched this one, so that screen can refresh too.
        setResult(Activity.RESULT_OK)
        doNet()
    }

    private fun initRv() {
        // Load-more stays off until a response reports further pages, so pull-up cannot fire
        // before page one is loaded.
        mSrfl.setEnableLoadMore(false)
        mSrfl.setDisableContentWhenRefresh(false)
        mSrfl.setDisableContentWhenLoading(false)
        mSrfl.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getSettleRecordList(false)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                getSettleRecordList(true)
            }
        })

        mRv.adapter = object : BaseRecyclerViewAdapter<SettleRecordListModel>(
            R.layout.appm_a_clearing_records_list_item,
            mList
        ) {
            override fun convert(holder: BaseViewHolder, t: SettleRecordListModel, position: Int) {
                holder.getView<TextView>(R.id.name_tv).text = t.cusName ?: ""
                holder.getView<TextView>(R.id.status_tv).text = t.statusText ?: ""
                holder.getView<TextView>(R.id.status_cancel_tv).text = t.statusText ?: ""
                // The two status views are mutually exclusive: status_tv shows only for
                // "Confirmed" and status_cancel_tv for every other status, including null.
                holder.getView<TextView>(R.id.status_tv).visibility = if ("Confirmed" == t.status) View.VISIBLE else View.GONE
                holder.getView<TextView>(R.id.tv_print).visibility = if (t.isPrint == true) View.VISIBLE else View.GONE
                holder.getView<TextView>(R.id.status_cancel_tv).visibility = if ("Confirmed" != t.status) View.VISIBLE else View.GONE
                holder.getView<TextView>(R.id.show_price_tv).text =
                    t.settlePrice.formatNumberPrice().toString()
                holder.getView<TextView>(R.id.tv_amount_get).text =
                    "${if (isCustomer) "已收" else "已付"}:${t.realSettlePrice.formatNumberPrice()}"
                holder.getView<TextView>(R.id.num_tv).text = "清账单号:${t.settlementId ?: ""}"
                var s = t.settlementDate ?: ""

                // 客户的话，日期就只要到 时分
                if (isCustomer && s.length > 16) {
                    // A timestamp such as "yyyy-MM-dd HH:mm:ss" (19 chars) is cut to "yyyy-MM-dd
                    // HH:mm" (16 chars); shorter strings and supplier dates are shown unchanged.
                    s = s.subSequence(0, 16) as String
                }

                holder.getView<TextView>(R.id.time_tv).text = s

                holder.itemView.setOnClickListener {
                    ClearingRecordsDetailActivity.startActivity(
                        this@ClearingRecordsListActivity, t.settlementId ?: "", formType
                    )
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun getSettleRecordList(isRefresh: Boolean) {
        // For customers, the first request resolves the clear mode and shows the matching hint
        // before the mode flag is sent.
        if (mClearModel == null && isCustomer) {
            mClearModel = CustomerClearModelManager.getClearModel()
            changClearModelUi()
        }
        showProgress()
        // Refresh restarts at page 1. Load-more asks for the next page; for example, after pages 1
        // and 2 it requests page 3.
        if (isRefresh) {
            currentPager = 1
        } else {
            currentPager++
        }

        SettlementApi
            .getSettleRecordList(
                currentPager,
                cusId,
                mClearModel != true,
                startTimeStr,
                endTimeStr,
                mShowObsoleteIv.isSelected, isCustomer
            )
            .autoDispose2MainE(this)
            .subscribe({ list ->
                val page = list.page!!
                // This value decides both the footer state and whether load-more stays enabled
                // after the call.
                val hasNextPages = page.hasNextPages(list.data)
                if (isRefresh) {
                    mSrfl.finishRefresh()
                    // A refresh replaces the whole list, so records from an older filter never mix
                    // with new ones.
                    mList.clear()
                    mList.addAll(list.data!!)
                    mRv.adapter?.notifyDataSetChanged()
                } else {
                    if (hasNextPages) mSrfl.finishLoadMore()
                    else
                        mSrfl.finishLoadMoreWithNoMoreData()
                    // The old size is where the appended rows start; with 20 rows and 10 new ones,
                    // rows 20 to 29 are notified.
                    val l = mList.size
                    mList.addAll(list.data!!)
                    mRv.adapter?.notifyItemRangeInserted(l, mList.size - l)
                    mRv.adapter?.notifyItemRangeChanged(l, mList.size - l)
                }
                mSrfl.setEnableLoadMore(hasNextPages)
                dismissProgress()
            }, {
                if (!isRefresh) {
                    // Undoes the increment so the next pull-up requests the same page again; for
                    // example, page 3 fails, the counter goes back to 2, and the retry asks for 3.
                    currentPager--
                }
                // Ends whichever header or footer animation is running, since the failure can come
                // from either direction.
                mSrfl.closeHeaderOrFooter()
                dismissProgress()
                showToast(it.message ?: "")
            })
    }

    private fun changClearModelUi() {
        // A closed hint always wins over the mode text.
        if (mIsCloseHint) {
            mHintLl.setNewVisibility(View.GONE)
            return
        }
        mHintLl.setNewVisibility(View.VISIBLE)
        val s: String =
            if (mClearModel == true) "当前是发货清账记录，点击右侧「去查看」，可查看销售清账记录。"
            else "当前是销售清账记录，点击右侧「去查看」，可查看发货清账记录。"
        mHintTv.text = s
    }

    private fun initEvent() {
        mChooseDateBtn.setOnClickListener {
            showDateChoosePopu()
        }
        mSearchBtn.setOnClickListener {
            showSearchLayout()
        }
        // The close icon only hides the hint; it does not reload.
        mHintCloseIv.preventMultipoint(this).subscribe {
            mIsCloseHint = true
            changClearModelUi()
        }
        mHintClickTv.preventMultipointNo(this).subscribe {
            // When no mode is resolved yet, this only loads it; the list is reloaded and the hint
            // text updated only when an existing mode is flipped.
            if (mClearModel == null) {
                mClearModel = CustomerClearModelManager.getClearModel()
            } else {
                mClearModel = !mClearModel!!
                getSettleRecordList(true)
                changClearModelUi()
            }
        }
        mShowObsoleteLl.setOnClickListener {
            // Selecting the container also selects its children, which is how
            // mShowObsoleteIv.isSelected, the value sent in the request, follows this toggle.
            mShowObsoleteLl.isSelected = !mShowObsoleteLl.isSelected
            doNet()
        }
    }

    private fun showDatePickerWindow() {
        DatePickerWindow(this, startTimeStr, endTimeStr) { startTime: String, endTime: String ->
            startTimeStr = startTime //获取值
            endTimeStr = endTime //获取值
            Timber.tag("123===").d("获取到日期$startTimeStr")
            // The joined range contains "-", which showDateChoosePopu uses to mark the custom item
            // as checked.
            mDateStr = "$startTimeStr-$endTimeStr"
            doNet()
        }.apply {
            show()
            // Seeds the picker with the current range so reopening it starts from the last choice.
            initDate(startTimeStr, endTimeStr)
        }
    }

    private fun doNet() {
        // Sets the label before reloading so the visible range always matches the request about to
        // be sent.
        mDateText.text = mDateStr
        getSettleRecordList(true)
    }

    private fun showDateChoosePopu() {
        // The popup is built once and reused; later calls only update the checked item and show it
        // again.
        if (null == mDateChoosePopu) {
            mDateChoosePopu = DropMenuPopu(this)
            mDateChoosePopu?.addDimView(mRv)
            mDateChoosePopu?.apply {
                initItems("今天", "昨天", "近7天", "近30天", "自定义")
                setOnItemClickListener(this@ClearingRecordsListActivity.onItemClickListener)
                // On dismiss, the date label stays highlighted unless the range is "Today" (今天).
                setOnDismissListener { mDateText.isSelected = mDateText.text.toString() != "今天" }
            }
        }
        // A range label containing "-" can only come from the custom picker, so the custom item
        // (自定义) is checked instead of a preset.
        val name = if (mDateStr.contains("-")) "自定义" else mDateStr
        mDateText.isSelected = true
        mDateChoosePopu?.apply {
            setCheckItem(name)
            showAsDropDown(mChooseDateBtn)
        }
    }

    /**
     * Each preset sets both ends with day offsets from today; for example, "Last 30 days" is -29
     * through 0, which is 30 days inclusive.
     */
    private var onItemClickListener = DropMenuPopu.onItemClickListener { item, _ ->
        when (item) {
            "今天" -> {
                startTimeStr = DateUtil.getNextDay(DateUtil.YMD, 0)
                endTimeStr = DateUtil.getNextDay(DateUtil.YMD, 0)
            }
            "昨天" -> {
                startTimeStr = DateUtil.getNextDay(DateUtil.YMD, -1)
                endTimeStr = DateUtil.getNextDay(DateUtil.YMD, -1)
            }
            "近7天" -> {
                startTimeStr = DateUtil.getNextDay(DateUtil.YMD, -6)
                endTimeStr = DateUtil.getNextDay(DateUtil.YMD, 0)
            }
            "近30天" -> {
                startTimeStr = DateUtil.getNextDay(DateUtil.YMD, -29)
                endTimeStr = DateUtil.getNextDay(DateUtil.YMD, 0)
            }
            "自定义" -> {
                showDatePickerWindow()
                // The custom item leaves the range and label untouched here; the picker callback
                // sets them and reloads once a range is chosen.
                return@onItemClickListener
            }
        }
        // The preset name becomes the label, so showDateChoosePopu can match it back to a menu
        // item.
        mDateStr = item
        doNet()
    }

    private fun showSearchLayout() {
        mSearchLayout.visibility = View.VISIBLE
        Animator.alpha(mSearchLayout, 0f, 1f, 300)
        showIme(mSearchEdit)
    }

    private fun hideSearchLayout() {
        Animator.alpha(mSearchLayout, 1f, 0f, 300).addListener(object : android.animation.Animator.AnimatorListener {
            override fun onAnimationStart(animation: android.animation.Animator) {
            }

            override fun onAnimationEnd(animation: android.animation.Animator) {
                // The layout is hidden only after the fade ends, so the fade-out stays visible.
                mSearchLayout.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: android.animation.Animator) {
            }

            override fun onAnimationRepeat(animation: android.animation.Animator) {
            }
        })
        // The text is cleared and focus dropped at once, while the layout is still fading out.
        mSearchEdit.setText("")
        mSearchEdit.clearFocus()
    }


    companion object {
        const val TYPE_BUYERS = 100
        const val TYPE_SUPPLIER = 101

        /**
         * 供应商清账记录页
         */
        fun startActivity2Supplier(any: Any?, cusId: String){
            // Null or unsupported callers are ignored silently.
            if (any == null) return
            val fragmentManager =
                when (any) {
                    is BaseActivity -> any.supportFragmentManager
                    is Fragment -> any.childFragmentManager
                    else -> return
                }
            // 用于验证 供应商管理  查看清账记录
            if (!MenuConfigManager.isMenuPermissions(
                    fragmentManager, "@更多-供应商管理-查看清账记录"
                )
            ) {
                return
            }
            startActivity(any, cusId, TYPE_SUPPLIER)
        }

        /**
         * 客户清账记录页
         */
        fun startActivity2Buyers(any: Any?, cusId: String) {
            if (any == null) return
            startActivity(any, cusId, TYPE_BUYERS)
        }

        private fun startActivity(any: Any, cusId: String, fromType: Int) {
            // Records whether the caller is an activity, so the result returns to that activity
            // rather than to a fragment.
            var isActivity = false
            val context =
                when (any) {
                    is BaseActivity -> {
                        isActivity = true
                        any
                    }
                    is Fragment -> any.activity
                    else -> return
                }
            //功能是否被禁用
            if (VersionDetailManager.gotoVersionDetailActivity(context, "批量收款")) return
            val intent = Intent(context, ClearingRecordsListActivity::class.java)
                .apply {
                    putExtra("cusId", cusId)
                    putExtra("fromType", fromType)
                }
            // Both branches use request code 10, so the caller's onActivityResult sees the same
            // code whichever branch was taken.
            if (isActivity) {
                (any as BaseActivity).startActivityForResult(intent, 10)
            } else {
                if (any is Fragment) {
                    any.startActivityForResult(intent, 10)
                }
            }
        }
    }
}
