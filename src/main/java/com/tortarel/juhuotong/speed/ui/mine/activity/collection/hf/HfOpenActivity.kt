/*
 * Runs a step-by-step wizard for opening a merchant account, in a personal variant with three
 * steps or a business variant with four, based on the launch extra. initTab numbers the visible
 * tab layouts by tagging them with their step index and fills three parallel lists in that order.
 * Each show* method hides every fragment in the container and shows or creates the one for its
 * step. It then redraws the tabs. Fragment callbacks chain each step to the next, and the last one
 * calls netEnsure, which submits the shared mRequestModel. Tab clicks, back presses and the
 * mClickNext flag decide which step is shown and whether that step's own next action is triggered.
 */
package com.tortarel.juhuotong.speed.ui.mine.activity.collection.hf

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentTransaction
import com.tortarel.juhuotong.speed.R
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.kotlin.setDefaultFromStyle
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.midappfeaturesmodule.model.response.payment.HFOpenInfoModel
import com.tortarel.jht.midappfeaturesmodule.netservice.payment.ThirdPaymentApi

class HfOpenActivity : BaseActivity() {

    /**
     * Null when the activity was started without the "type" extra; any value other than "person",
     * null included, gives the business flow.
     */
    private val mPutType: String? by lazy { intent.getStringExtra("type") }
    private val mCloseIv: View by lazy { findViewById(R.id.close_iv) }
    private val mTitleTv: TextView by lazy { findViewById(R.id.title_tv) }
    /**
     * Index of the step currently shown, matching the tab tags and the list positions; 0 is always
     * the shop-info step.
     */
    private var mStepTabPosition: Int = 0
    private val mTabLl: LinearLayout by lazy { findViewById(R.id.tab_ll) }

    private val mShopInfoLl: LinearLayout by lazy { findViewById(R.id.shop_info_ll) }
    private val mShopInfoTv: TextView by lazy { findViewById(R.id.shop_info_tv) }
    private val mShopInfoV: View by lazy { findViewById(R.id.shop_info_v) }
    private val mShopInfoDot: View by lazy { findViewById(R.id.show_info_dot) }

    private val mBusinessLicenseLl: LinearLayout by lazy { findViewById(R.id.business_license_ll) }
    private val mBusinessLicenseTv: TextView by lazy { findViewById(R.id.business_license_tv) }
    private val mBusinessLicenseV: View by lazy { findViewById(R.id.business_license_v) }
    private val mBusinessLicenseDot: View by lazy { findViewById(R.id.business_license_dot) }

    private val mPersonInfoLl: LinearLayout by lazy { findViewById(R.id.person_info_ll) }
    private val mPersonInfoTv: TextView by lazy { findViewById(R.id.person_info_tv) }
    private val mPersonInfoV: View by lazy { findViewById(R.id.person_info_v) }
    private val mPersonInfoDot: View by lazy { findViewById(R.id.person_info_dot) }

    private val mSettlementInfoLl: LinearLayout by lazy { findViewById(R.id.settlement_info_ll) }
    private val mSettlementInfoTv: TextView by lazy { findViewById(R.id.settlement_info_tv) }
    private val mSettlementInfoV: View by lazy { findViewById(R.id.settlement_info_v) }

    /**
     * Fixed for the life of the activity, so the tab layout, the fragment chain and the request
     * model all follow the same variant.
     */
    val mIsPerson: Boolean by lazy { mPutType == "person" }

    /**
     * One model shared by every step and read by netEnsure at submit time; a reused fragment works
     * on the same instance.
     */
    val mRequestModel: HFOpenInfoModel by lazy {
        if (mIsPerson) {
            HFOpenInfoModel.createPerson()
        } else {
            HFOpenInfoModel.createBusiness()
        }
    }

    /**
     * Parallel to mStepTabTvList and mStepTabVList: index i in each list belongs to the tab whose
     * tag is i, because initTab adds them in tag order.
     */
    private val mStepTabViewList: ArrayList<LinearLayout> = ArrayList()
    private val mStepTabTvList: ArrayList<TextView> = ArrayList()
    private val mStepTabVList: ArrayList<View> = ArrayList()
    /**
     * Marks which steps may be jumped to without first running an earlier step; refreshTab also
     * highlights these tabs. Nothing in this activity sets an entry to true; it is public and
     * starts all false. The key 3 goes unused in the personal flow.
     */
    val mStepTabIsCanSelect: HashMap<Int, Boolean> = hashMapOf(
        0 to false, 1 to false, 2 to false, 3 to false
    )
    /**
     * Set just before a tab is clicked from code, so the click handler shows that step and also
     * triggers its next action; each handler clears it after showing its step.
     */
    private var mClickNext = false

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initTab must run before refreshTab and showShopFragment: the lists are empty and the tab
        // tags unset until it does, and the `as Int` cast on a null tag would throw.
        setContentView(R.layout.appm_a_hf_open)
        mCloseIv.preventMultipoint(this)
            .subscribe { showCancelHint() }
        // Replaces the default back behaviour for as long as the activity lives, since the
        // callback is always enabled.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (mStepTabPosition == 0) {
                        showCancelHint()
                    } else {
                        // Clicking the previous tab goes through its click handler; that step is
                        // lower than the current one, so it is shown at once without validation.
                        // From step 2 this returns to step 1.
                        mStepTabViewList[mStepTabPosition - 1].performClick()
                    }
                }
            }
        )
        mTitleTv.text = if (mIsPerson) "个人商户" else "企业商户"
        // Step 0 is shown first, after the tabs are drawn with nothing selected but step 0.
        initTab()
        refreshTab()
        showShopFragment()
    }

    /**
     * Ignores the colour passed in and always uses the fixed blue, whatever the base class or
     * caller asks for.
     */
    override fun initStatusBar(colorStr: String) {
        super.initStatusBar("#507CF7")
    }

    /**
     * Asks the user to confirm before leaving. Only the right button is handled here, and it
     * finishes the activity without saving any step.
     */
    private fun showCancelHint() {
        DFIosStyleHint.showNow(
            supportFragmentManager,
            "退出保存信息将丢失，是否退出？",
            "取消",
            "确定",
            object : DFIosStyleHint.Callback {
                override fun rightClick() {
                    finish()
                }
            }
        )
    }

    /**
     * isClickNext 为 true 时，显示前先触发该页面的下一步
     */
    private fun showShopFragment(isClickNext: Boolean = false) {
        // The step index is read from the tab tag that initTab set, so this must not run before
        // initTab.
        mStepTabPosition = mShopInfoLl.tag as Int
        val tag: String = mStepTabPosition.toString()
        refreshTab()
        var transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        // The tag is the step index as a string. A fragment found by tag is reused as it is, so
        // its callback and its inputs are kept from the first time it was added.
        var fragment: HfOpenShopInfoFragment? =
            supportFragmentManager.findFragmentByTag(tag) as HfOpenShopInfoFragment?
        if (fragment == null) {
            fragment = HfOpenShopInfoFragment()
            // Only a newly created fragment gets its callback. The next step depends on the
            // variant: the personal flow skips the business licence step.
            fragment.callback { if (mIsPerson) showPersonInfoFragment() else showBusinessLicenseFragment() }
            transaction.add(R.id.fl, fragment, tag)
        }
        // Every fragment is hidden, the target included, and the later show() wins, so exactly one
        // step stays visible.
        supportFragmentManager.fragments.forEach { transaction.hide(it) }
        // commitNow applies the change at once and not later on the queue.
        transaction.show(fragment).commitNow()
        if (isClickNext) {
            // clickNext runs once the transaction is committed, so the fragment is attached, and
            // the next step its callback shows is not hidden again by this transaction.
            fragment.clickNext()
        }
    }

    /**
     * Shown only in the business flow, where its tab carries tag 1; in the personal flow that
     * layout is hidden and never clickable.
     */
    private fun showBusinessLicenseFragment(isClickNext: Boolean = false) {
        mStepTabPosition = mBusinessLicenseLl.tag as Int
        val tag: String = mStepTabPosition.toString()
        refreshTab()
        var transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        var fragment: HfOpenBusinessLicenseFragment? =
            supportFragmentManager.findFragmentByTag(tag) as HfOpenBusinessLicenseFragment?
        if (fragment == null) {
            fragment = HfOpenBusinessLicenseFragment()
            // Both variants reach the person-info step next, but only the business flow arrives
            // here.
            fragment.callback { showPersonInfoFragment() }
            transaction.add(R.id.fl, fragment, tag)
        }
        supportFragmentManager.fragments.forEach { transaction.hide(it) }
        transaction.show(fragment).commitNow()
        if (isClickNext) {
            fragment.clickNext()
        }
    }

    /**
     * Its step index is 1 in the personal flow and 2 in the business flow, so the fragment tag
     * differs between the two.
     */
    private fun showPersonInfoFragment(isClickNext: Boolean = false) {
        mStepTabPosition = mPersonInfoLl.tag as Int
        val tag: String = mStepTabPosition.toString()
        refreshTab()
        var transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        var fragment: HfOpenPersonInfoFragment? =
            supportFragmentManager.findFragmentByTag(tag) as HfOpenPersonInfoFragment?
        if (fragment == null) {
            fragment = HfOpenPersonInfoFragment()
            // Leads to settlement, the last step in both variants.
            fragment.callback { showSettlementInfoFragment() }
            transaction.add(R.id.fl, fragment, tag)
        }
        supportFragmentManager.fragments.forEach { transaction.hide(it) }
        transaction.show(fragment).commitNow()
        if (isClickNext) {
            fragment.clickNext()
        }
    }

    /**
     * The last step: its tag is 2 in the personal flow and 3 in the business flow.
     */
    private fun showSettlementInfoFragment(isClickNext: Boolean = false) {
        mStepTabPosition = mSettlementInfoLl.tag as Int
        val tag: String = mStepTabPosition.toString()
        refreshTab()
        var transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        var fragment: HfOpenSettlementInfoFragment? =
            supportFragmentManager.findFragmentByTag(tag) as HfOpenSettlementInfoFragment?
        if (fragment == null) {
            fragment = HfOpenSettlementInfoFragment()
            transaction.add(R.id.fl, fragment, tag)
            // Setting the callback after add() but before commitNow still takes effect, because
            // the fragment is created by this transaction.
            fragment.callback { netEnsure() }
        }
        supportFragmentManager.fragments.forEach { transaction.hide(it) }
        transaction.show(fragment).commitNow()
        if (isClickNext) {
            fragment.clickNext()
        }
    }


    @SuppressLint("CheckResult")
    private fun netEnsure() {
        showProgress()
        // Sends everything collected in mRequestModel. On success it opens the success screen and
        // closes this wizard. On failure the wizard stays open on the settlement step with its
        // data intact.
        ThirdPaymentApi.createHf(mRequestModel).autoDispose2MainE(this).subscribe({
            dismissProgress()
            HfCreateSuccess.startActivity(this)
            finish()
        }, {
            dismissProgress()
            // Shows the error's own message, which may be null.
            DFIosStyleHint.showIKnow(supportFragmentManager, it.message)
        })
    }

    @SuppressLint("CheckResult")
    private fun initTab() {
        // Both branches tag and list the tabs in on-screen order, so tag, list index and step
        // index agree. The personal flow drops the business licence tab, which moves later steps
        // down by one.
        if (mIsPerson) {
            mShopInfoTv.text = "基本信息"
            mShopInfoTv.setDefaultFromStyle(1)
            mStepTabTvList.add(mShopInfoTv)
            mShopInfoV.setNewVisibility(View.VISIBLE)
            mStepTabVList.add(mShopInfoV)
            mShopInfoLl.tag = 0
            mStepTabViewList.add(mShopInfoLl)

            // Hidden and not listed, so refreshTab never touches it and its click handler cannot
            // be reached.
            mBusinessLicenseLl.setNewVisibility(View.GONE)
            mBusinessLicenseDot.setNewVisibility(View.GONE)

            mPersonInfoTv.text = "店主信息"
            mStepTabTvList.add(mPersonInfoTv)
            mPersonInfoV.setNewVisibility(View.INVISIBLE)
            mStepTabVList.add(mPersonInfoV)
            mPersonInfoLl.tag = 1
            mStepTabViewList.add(mPersonInfoLl)

            mSettlementInfoTv.text = "结算信息"
            mStepTabTvList.add(mSettlementInfoTv)
            mSettlementInfoV.setNewVisibility(View.INVISIBLE)
            mStepTabVList.add(mSettlementInfoV)
            mSettlementInfoLl.tag = 2
            mStepTabViewList.add(mSettlementInfoLl)
        } else {
            mShopInfoTv.text = "基本信息"
            mShopInfoTv.setDefaultFromStyle(1)
            mStepTabTvList.add(mShopInfoTv)
            mShopInfoV.setNewVisibility(View.VISIBLE)
            mStepTabVList.add(mShopInfoV)
            mShopInfoLl.tag = 0
            mStepTabViewList.add(mShopInfoLl)

            mBusinessLicenseTv.text = "营业执照信息"
            mStepTabTvList.add(mBusinessLicenseTv)
            mBusinessLicenseV.setNewVisibility(View.VISIBLE)
            mStepTabVList.add(mBusinessLicenseV)
            mBusinessLicenseLl.tag = 1
            mStepTabViewList.add(mBusinessLicenseLl)

            mPersonInfoTv.text = "店主信息"
            mStepTabTvList.add(mPersonInfoTv)
            mPersonInfoV.setNewVisibility(View.INVISIBLE)
            mStepTabVList.add(mPersonInfoV)
            mPersonInfoLl.tag = 2
            mStepTabViewList.add(mPersonInfoLl)

            mSettlementInfoTv.text = "结算信息"
            mStepTabTvList.add(mSettlementInfoTv)
            mSettlementInfoV.setNewVisibility(View.INVISIBLE)
            mStepTabVList.add(mSettlementInfoV)
            mSettlementInfoLl.tag = 3
            mStepTabViewList.add(mSettlementInfoLl)

        }
        // Step 0 has no earlier step to check, so its handler only guards against redundant
        // clicks. With mClickNext set, it re-shows the current step and runs its next action.
        mShopInfoLl.preventMultipointNo(this)
            .subscribe {
                val position = mShopInfoLl.tag as Int
                // A second tap on the current tab does nothing, unless it comes from code with
                // mClickNext set, which asks for that step's next action.
                if (mStepTabPosition == position && !mClickNext) {
                    return@subscribe
                }
                // mClickNext is cleared only after the show call, because showShopFragment reads
                // it as its argument.
                showShopFragment(mClickNext)
                mClickNext = false
            }
        mBusinessLicenseLl.preventMultipointNo(this)
            .subscribe {
                val position = mBusinessLicenseLl.tag as Int
                if (mStepTabPosition == position && !mClickNext) {
                    return@subscribe
                }
                // Moving backwards needs no checks: an earlier step is shown directly, for example
                // from the back press.
                if (mStepTabPosition > position) {
                    showBusinessLicenseFragment(mClickNext)
                    mClickNext = false
                    return@subscribe
                }
                // Walk every earlier step in order; the first one not yet marked selectable in
                // mStepTabIsCanSelect, or the current step, is clicked instead, with mClickNext set
                // so that step runs its own next action (which writes it into mRequestModel) and
                // validation before the jump can continue. Example: tapping step 3 while step 1 is
                // unvalidated clicks step 1 with mClickNext true.
                for (i in 0 until position) {
                    if (mStepTabIsCanSelect[i] == true && i != mStepTabPosition) {
                        continue
                    }
                    mClickNext = true
                    mStepTabViewList[i].performClick()
                    return@subscribe
                }
                showBusinessLicenseFragment(mClickNext)
                mClickNext = false
            }
        mPersonInfoLl.preventMultipointNo(this)
            .subscribe {
                val position = mPersonInfoLl.tag as Int
                if (mStepTabPosition == position && !mClickNext) {
                    return@subscribe
                }
                if (mStepTabPosition > position) {
                    showPersonInfoFragment(mClickNext)
                    mClickNext = false
                    return@subscribe
                }
                // Same forward check as the business licence handler. In the business flow, from
                // step 0, tapping this tab (step 2) clicks step 0 with mClickNext true.
                for (i in 0 until position) {
                    if (mStepTabIsCanSelect[i] == true && i != mStepTabPosition) {
                        continue
                    }
                    mClickNext = true
                    mStepTabViewList[i].performClick()
                    return@subscribe
                }
                showPersonInfoFragment(mClickNext)
                mClickNext = false
            }
        // Settlement is the last tab, so its forward check walks every earlier step; in the
        // business flow that is steps 0 to 2.
        mSettlementInfoLl.preventMultipointNo(this)
            .subscribe {
                val position = mSettlementInfoLl.tag as Int
                if (mStepTabPosition == position && !mClickNext) {
                    return@subscribe
                }
                if (mStepTabPosition > position) {
                    showSettlementInfoFragment(mClickNext)
                    mClickNext = false
                    return@subscribe
                }
                for (i in 0 until position) {
                    if (mStepTabIsCanSelect[i] == true && i != mStepTabPosition) {
                        continue
                    }
                    mClickNext = true
                    mStepTabViewList[i].performClick()
                    return@subscribe
                }
                // Reached only when each earlier step is marked selectable and none of them is the
                // current step.
                showSettlementInfoFragment(mClickNext)
                mClickNext = false
            }
    }

    /**
     * Redraws every listed tab from mStepTabPosition and mStepTabIsCanSelect. Hidden tabs are not
     * in the lists, so they are skipped.
     */
    private fun refreshTab() {
        for (i in mStepTabViewList.indices) {
            val llView: LinearLayout = mStepTabViewList[i]
            val isDefaultSelect = mStepTabPosition == i
            // The current step always counts as selectable, so its text takes style 1 even when
            // its map entry is false. Example: at step 1 with every entry false, only tab 1 gets
            // style 1.
            val isCanSelect: Boolean = isDefaultSelect || (mStepTabIsCanSelect[i] == true)
            mStepTabTvList[i].setDefaultFromStyle(if (isDefaultSelect || isCanSelect) 1 else 0)

            val vView: View = mStepTabVList[i]
            // Only the current step's indicator is visible. INVISIBLE, not GONE, keeps the tab
            // sizes steady when the selection moves.
            vView.setNewVisibility(if (isDefaultSelect) View.VISIBLE else View.INVISIBLE)
        }
    }

    /**
     * Entry points that pick the variant by the "type" extra; only "person" is checked for, so
     * "company" simply takes the business flow.
     */
    companion object {
        fun startWithPerson(context: Context) {
            startActivity(context, "person")
        }

        fun startWithCompany(context: Context) {
            startActivity(context, "company")
        }

        /**
         * No flags are added to the Intent, so a non-Activity context would need them set
         * elsewhere.
         */
        private fun startActivity(context: Context, type: String) {
            context.startActivity(
                Intent(context, HfOpenActivity::class.java)
                    .putExtra("type", type)
            )
        }
    }
}
