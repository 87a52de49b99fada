/*
 * Hosts one or two tabs of RechargeWithdrawalFragment (recharge, or recharge plus withdrawal) for
 * a customer or a supplier. The companion helpers check a menu permission and pack the extras into
 * an Intent started for result with REQUEST_CODE. onCreate reads those extras and loads payment
 * methods, either from the passed list or from UserApi. It then builds the fragment list and wires
 * the ViewPager to the tab strip. The shared mPayList and mBalance are pushed into every fragment
 * whenever the payment fetch or a balance refresh succeeds.
 */
package com.tortarel.jht.midappfeaturesmodule.ui.rechargewithdrawal

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.midappfeaturesmodule.R
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.PaymentModel
import com.tortarel.jht.midappfeaturesmodule.model.response.user.PayAccountsIncludeShopModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.FundApi
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.SupplierApi
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi

class RechargeWithdrawalActivity : BaseActivity() {
    companion object {
        const val RESULT_MODEL = "RECHARGE_WITHDRAWAL_UPDATE_MODEL"

        /**
         * 充值/提现
         */
        internal val TYPE_RECHARGE_WITHDRAWAL = 1
        /**
         * 充值
         */
        internal val TYPE_ONLY_RECHARGE = 2

        /**
         * getNew passes this code to startActivityForResult, whether the screen is started by an
         * activity or by a fragment.
         */
        const val REQUEST_CODE = 80
        /**
         * 客户-客户管理-客户详情-采购商充值
         */
        const val FROM_CUS_DETAIL = 1
        /**
         * 供应商-供应商详情-采购商充值
         */
        const val FROM_SUPPLIER_DETAIL = 2
        /**
         * 客户-采购商结算 账户列表
         */
        const val FROM_CUS_CLEAR_ACCOUNT_LIST = 3
        /**
         * 客户-好货(促销)-采购商-对账单 付款
         */
        const val FROM_CUS_PAY_MONEY = 4
        /**
         * 供应商-我的-供应商结算 账户列表
         */
        const val FROM_SUPPLIER_CLEAR_ACCOUNT_LIST = 5

        /**
         * 提现/充值
         * @param from 见 FROM_* 常量
         */
        @JvmStatic
        fun startActivityForResultRechargeWithdrawal(activity: BaseActivity, cusIdOrSupplierId: String,
                                                     name: String, balance: String?, from: Int, currentTableCount: Int = 0) {
            // Starts from an activity with no payment list, so onCreate builds both tabs and
            // initBundle fetches the payment methods from the network.
            getNew(activity, null, cusIdOrSupplierId, name, balance, currentTableCount, null, TYPE_RECHARGE_WITHDRAWAL, from)
        }

        @JvmStatic
        fun startActivityForResultRechargeWithdrawal(f: Fragment, cusIdOrSupplierId: String,
                                                     name: String, balance: String?, from: Int, currentTableCount: Int = 0) {
            // Because getNew starts the screen through f, the result is delivered to that
            // fragment's onActivityResult rather than to its activity.
            getNew(null, f, cusIdOrSupplierId, name, balance, currentTableCount, null, TYPE_RECHARGE_WITHDRAWAL, from)
        }

        /**
         * 余额充值
         * @param name      from=1 客户名称  from=2，供应商名称
         */
        @JvmStatic
        fun startActivityForResultRecharge(activity: BaseActivity, cusIdOrSupplierId: String,
                                           name: String, balance: String?, from: Int, paymentList: ArrayList<PaymentModel>? = null) {
            // Always opens on tab 0; a non-empty paymentList lets initBundle fill mPayList
            // directly and skip the UserApi fetch.
            getNew(activity, null, cusIdOrSupplierId, name, balance, 0, paymentList, TYPE_ONLY_RECHARGE, from)
        }

        /**
         * Callers must pass at least one of activity or f; when activity is null, f!! supplies the
         * Intent's context. When both are given, the fragment starts the screen.
         */
        private fun getNew(activity: BaseActivity?,
                           f: Fragment?, cusIdOrSupplierId: String, name: String, balance: String?,
                           currentTableCount: Int, paymentList: ArrayList<PaymentModel>?, type: Int, from: Int) {
            // Customer sources (1, 3, 4) need the customer-management recharge/withdrawal menu
            // permission; without it the method returns and nothing is launched.
            if (from == FROM_CUS_DETAIL || from == FROM_CUS_CLEAR_ACCOUNT_LIST || from == FROM_CUS_PAY_MONEY) {
                if (!MenuConfigManager.isMenuPermissions(activity?.supportFragmentManager
                            ?: f?.childFragmentManager, "@更多-客户管理-采购商充值/提现")
                ) {
                    return
                }
            }
            // Supplier sources (2, 5) need the supplier menu permission. A from value outside 1 to
            // 5 passes both checks and launches directly.
            if (from == FROM_SUPPLIER_DETAIL || from == FROM_SUPPLIER_CLEAR_ACCOUNT_LIST) {
                if (!MenuConfigManager.isMenuPermissions(activity?.supportFragmentManager
                            ?: f?.childFragmentManager, "@更多-供应商管理-供应商充值/提现")
                ) {
                    return
                }
            }
            val i = Intent(activity ?: f!!.activity, RechargeWithdrawalActivity::class.java)
            i.putExtra("cusIdOrSupplierId", cusIdOrSupplierId)
            i.putExtra("name", name)
            i.putExtra("from", from)
            // With no balance extra, onCreate falls back to an empty string for mBalance.
            if (balance != null) {
                i.putExtra("balance", balance)
            }
            // Sent as a Serializable extra and read back in initBundle with getSerializableExtra.
            paymentList?.let {
                i.putExtra("list", it)
            }
            i.putExtra("currentTableCount", currentTableCount)
            i.putExtra("type", type)
            if (f != null) {
                f.startActivityForResult(i, REQUEST_CODE)
            } else {
                activity!!.startActivityForResult(i, REQUEST_CODE)
            }
        }
    }


    /**
     * Each extra is read once, on first access; a missing extra becomes "" here.
     */
    private val mCusIdOrSupplierId by lazy { intent?.getStringExtra("cusIdOrSupplierId") ?: "" }
    private val mName by lazy { intent?.getStringExtra("name") ?: "" }
    /**
     * A missing from defaults to FROM_CUS_DETAIL, so isSupplier() is false and customer endpoints
     * are used.
     */
    private val mFrom by lazy { intent?.getIntExtra("from", 1) ?: 1 }
    /**
     * Mutable because netBalance replaces it after a successful refresh.
     */
    private var mBalance: String = ""
    private val mCurrentTableCount by lazy { intent?.getIntExtra("currentTableCount", 0) ?: 0 }
    private val mType by lazy { intent?.getIntExtra("type", TYPE_RECHARGE_WITHDRAWAL) ?: TYPE_RECHARGE_WITHDRAWAL }
    var mAllAccountList:ArrayList<PayAccountsIncludeShopModel>? = null

    /**
     * 是否无账号 余额充值
     */
    fun getNoAccountPayList(){
        // If no methods are loaded yet, getPayment fetches them and pushes them to the fragments
        // on success; otherwise the cached list is pushed right away.
        if (mPayList.isEmpty()) {
            getPayment()
        }else{
            mFragmentList.forEach {
                it.updatePayList(mPayList)
            }
        }
    }
    /**
     * Indexed in parallel with mFragmentList, so its length has to match the number of fragments.
     */
    private lateinit var mTitle: Array<String>
    /**
     * The same list object goes to every fragment through newInstance and is only refilled in
     * place with clear/addAll, never reassigned.
     */
    private val mPayList = ArrayList<PaymentModel>()
    private val mFragmentList = ArrayList<RechargeWithdrawalFragment>()

    private val mPayDetailTv by lazy { findViewById<TextView>(R.id.pay_detail_tv) }
    private val mStl by lazy { findViewById<SlidingTabLayout>(R.id.stl) }
    private val mCloseIv by lazy { findViewById<ImageView>(R.id.close_iv) }
    private val mVp by lazy { findViewById<ViewPager>(R.id.vp) }

    /**
     * 是否是供应商页面进入
     */
    fun isSupplier() = mFrom == FROM_SUPPLIER_DETAIL || mFrom == FROM_SUPPLIER_CLEAR_ACCOUNT_LIST

    /**
     * Any request code counts here. A RESULT_OK from a child screen marks this screen's own result
     * as OK so the caller can react, then reloads the balance.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK != resultCode) return
        setResult(Activity.RESULT_OK)
        netBalance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.midm_df_recharge_withdrawal)
        // Read before the fragments are built so each one gets the starting balance.
        mBalance = intent?.getStringExtra("balance") ?: ""
        mPayDetailTv.setNewVisibility(View.VISIBLE)
        // Runs before the fragments are created, so a list passed in the extras is already in
        // mPayList when newInstance receives it.
        initBundle()
        initEvent()
        // Two tabs put recharge at index 0 and withdrawal at index 1. These indices are what
        // currentTableCount selects.
        if (mType == TYPE_RECHARGE_WITHDRAWAL) {
            mTitle = arrayOf("充值", "提现")
            mFragmentList.add(RechargeWithdrawalFragment.newInstance(mCusIdOrSupplierId, mName,
                    mFrom, mBalance, mPayList, RechargeWithdrawalFragment.TYPE_RECHARGE))
            mFragmentList.add(RechargeWithdrawalFragment.newInstance(mCusIdOrSupplierId, mName,
                    mFrom, mBalance, mPayList, RechargeWithdrawalFragment.TYPE_WITHDRAWAL))
        } else if (mType == TYPE_ONLY_RECHARGE) {
            mTitle = arrayOf("余额充值")
            mFragmentList.add(RechargeWithdrawalFragment.newInstance(mCusIdOrSupplierId, mName,
                    mFrom, mBalance, mPayList, RechargeWithdrawalFragment.TYPE_RECHARGE))

        }
        // Must follow the fragment and title setup, because the adapter and the tab strip read
        // both.
        initTab()
    }

    /**
     * Picks the supplier or customer fund endpoint by isSupplier(). On success an amount of null
     * becomes "" and is sent to every fragment; on error a toast shows the message. Progress is
     * dismissed on both paths.
     */
    private fun netBalance() {
        showProgress()
        val api = if (isSupplier()) SupplierApi.getSupplierFund(mCusIdOrSupplierId)
        else FundApi.getFund(mCusIdOrSupplierId)
        api.autoDispose2MainE(this)
                .subscribe({
                    dismissProgress()
                    mBalance = it.amount ?: ""
                    updateFragmentBalance()
                }, {
                    dismissProgress()
                    showToast(it.message)
                })

    }

    private fun updateFragmentBalance() {
        if (mFragmentList.isNullOrEmpty()) {
            return
        }
        mFragmentList.forEach {
            it.updateBalance(mBalance)
        }
    }

    private fun initTab() {
        // getItem returns the instances already held in mFragmentList instead of creating new
        // ones.
        mVp.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int {
                return mFragmentList.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return mTitle[position]
            }

            override fun getItem(position: Int): Fragment {
                return mFragmentList[position]
            }
        }
        mStl.setViewPager(mVp, mTitle)
        mStl.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {

            }

            override fun onTabReselect(position: Int) {

            }
        })
        // With a single tab, the indicator is hidden and the selected text color is fixed, so the
        // strip reads as a plain title.
        if (mFragmentList.size == 1){
            mStl.setIndicatorHeight(0f)
            mStl.setTextSelectColor(Color.parseColor("#262A2E"))
        }
        // Out-of-range indices fall back to 0. For example, currentTableCount 1 with one fragment
        // gives 1 >= 1 and selects tab 0, while with two fragments it selects tab 1 (withdrawal).
        mStl.setCurrentTab(if (mCurrentTableCount >= mFragmentList.size) 0 else mCurrentTableCount)
    }

    private fun initEvent() {
        mCloseIv.preventMultipointNo(this)
                .subscribe {
                    // Finishing leaves the result unset unless onActivityResult has already set
                    // RESULT_OK.
                    finish()
                }
        mPayDetailTv.preventMultipoint(this)
                .subscribe {
                    // The last argument is true for customer sources. A RESULT_OK from that screen
                    // comes back through onActivityResult and refreshes the balance.
                    BalanceChangeListActivity.startActivityForResult(this, mCusIdOrSupplierId, !isSupplier())
                }
    }

    private fun initBundle() {
        val i = intent?.getSerializableExtra("list")
        // A missing extra or one of another type becomes null, which leads to the network fetch
        // below.
        val list = i as? ArrayList<PaymentModel>
        if (list.isNullOrEmpty()) {
            getPayment()
        } else {
            mPayList.clear()
            mPayList.addAll(list)
        }


    }

    /**
     * Keeps only bound methods and skips any whose name contains "余额". If none are bound, it shows
     * all methods minus the last "余额" entry. Example: [余额, A unbound, B unbound] gives no bound
     * entries, so it becomes [余额, A, B] and then [A, B] after the removal.
     */
    private fun getPayment() {
        showProgress()
        UserApi.getPayment(UserInfoManager.getUId()).autoDispose2MainE(this)
                .subscribe({
                    dismissProgress()
                    var preDeposit: PaymentModel? = null
                    it?.items?.let { list ->
                        mPayList.clear()
                        list.forEach { model ->
                            if (model.payment.contains("余额")) {
                                preDeposit = model
                                // Works like continue: a balance entry is never added, even when
                                // it is bound.
                                return@forEach
                            }
                            if (model.isHasBind) {
                                mPayList.add(model)
                            }
                        }
                        if (mPayList.isEmpty() && list.isNotEmpty()) {
                            // 展示所有的支付方式
                            mPayList.addAll(list)
                            //移除余额
                            preDeposit?.let {
                                mPayList.remove(it)
                            }
                        }
                    }

                    // Runs even when items is null, in which case the fragments receive the
                    // unchanged mPayList.
                    mFragmentList.forEach { f->
                        f.updatePayList(mPayList)
                    }
                }, {
                    // On failure mPayList keeps its previous contents and the fragments are not
                    // updated.
                    ToastUtil.getInstance().showToast(it.message)

                    dismissProgress()
                })
    }
}
