/*
 * Runs a step-by-step quick-start wizard: each step is a fragment in container fl, and only one
 * step is visible at a time. mFragment holds the current step. showFragment derives the next or
 * previous step from it, and showNowFragment swaps the container to that step. When
 * getVersionIsSupper is false, the clearing-mode step is skipped, giving five steps instead of six
 * and lowering the index of the later steps. Finishing the last step returns RESULT_OK to the
 * caller that launched the wizard with REQUEST_CODE.
 */
package com.tortarel.juhuotong.speed.ui.quickstart

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.juhuotong.speed.R

class QuickStartWithUseActivity : BaseActivity() {

    /**
     * Current step. It is null before the first step shows, and showFragment treats null as "start
     * at the first step".
     */
    private var mFragment: BaseFragment? = null
    /**
     * Read once during construction; it fixes the step count and step indices for the activity's
     * whole life.
     */
    val mIsNoSupper = !UserConfigManager.getVersionIsSupper()
    /**
     * Total step count, passed to each step fragment together with its own index.
     */
    private val mAllIndex = if (mIsNoSupper) 5 else 6
    /**
     * Each lazy step reuses a fragment the FragmentManager already holds under its class-name tag,
     * otherwise it creates a new instance. Comparisons in showFragment also trigger this creation
     * without adding the fragment.
     */
    private val mQuickStartWithUseForIndustryFragment by lazy {
        supportFragmentManager.findFragmentByTag(QuickStartWithUseForIndustryFragment::class.java.simpleName) as? BaseFragment ?: QuickStartWithUseForIndustryFragment.newFragment(
            1,
            mAllIndex
        )
    }
    private val mQuickStartWithUseForMaxArFragment by lazy {
        supportFragmentManager.findFragmentByTag(QuickStartWithUseForMaxArFragment::class.java.simpleName) as? BaseFragment ?: QuickStartWithUseForMaxArFragment.newFragment(
            2,
            mAllIndex
        )
    }
    private val mQuickStartWithUseForShippingMethodFragment by lazy {
        supportFragmentManager.findFragmentByTag(QuickStartWithUseForShippingMethodFragment::class.java.simpleName) as? BaseFragment ?: QuickStartWithUseForShippingMethodFragment.newFragment(
            3,
            mAllIndex
        )
    }
    /**
     * Index 4. This step is reached only when mIsNoSupper is false.
     */
    private val mQuickStartWithUseForClearingModeFragment by lazy {
        supportFragmentManager.findFragmentByTag(QuickStartWithUseForClearingModeFragment::class.java.simpleName) as? BaseFragment ?: QuickStartWithUseForClearingModeFragment.newFragment(
            4,
            mAllIndex
        )
    }
    /**
     * Index 4 when the clearing-mode step is skipped, otherwise 5.
     */
    private val mQuickStartWithUseForIidFragment by lazy {
        supportFragmentManager.findFragmentByTag(QuickStartWithUseForIidFragment::class.java.simpleName) as? BaseFragment ?: QuickStartWithUseForIidFragment.newFragment(
            if (mIsNoSupper) 4 else 5,
            mAllIndex
        )
    }
    /**
     * Always the last step: index 5 or 6, matching mAllIndex.
     */
    private val mQuickStartWithUseForPrintVideoFragment by lazy {
        supportFragmentManager.findFragmentByTag(QuickStartWithUseForPrintVideoFragment::class.java.simpleName) as? BaseFragment ?: QuickStartWithUseForPrintVideoFragment.newFragment(
            if (mIsNoSupper) 5 else 6,
            mAllIndex
        )
    }

    /**
     * Ignores the passed color and always uses #F2F3F6 for the status bar.
     */
    override fun initStatusBar(colorStr: String?) {
        super.initStatusBar("#F2F3F6")
        updateKeyboardEnable()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_quick_start_with_use)
        // The callback is always enabled, so system back never closes the activity directly. It
        // moves to the previous step, and on the first step it does nothing.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                showFragment(mFragment, true)
            }
        })
        // mFragment is a plain field and is null here, both on first start and after recreation,
        // so this always opens the industry step. Restored fragments are then reused through their
        // tags.
        showFragment(mFragment)
    }

    /**
     * 主动启动下一页面
     */
    fun showNextFragment() {
        // Applies the forward transitions from the current step; on the final step this ends the
        // activity with RESULT_OK.
        showFragment(mFragment)
    }

    /**
     * Both callers pass mFragment, so fragment and mFragment name the same step in these branches.
     * Forward path when mIsNoSupper is true: Industry(1) → MaxAr(2) → ShippingMethod(3) → Iid(4) →
     * PrintVideo(5) → finish. Otherwise, ClearingMode(4) sits between ShippingMethod and Iid.
     */
    private fun showFragment(fragment: BaseFragment?, isPre: Boolean = false) {
        if (fragment == null && isPre) {
            return
        }
        if (isPre) {//上页
            // Back from the first step stays put.
            if (fragment == mQuickStartWithUseForIndustryFragment) {
                return
            } else if (fragment == mQuickStartWithUseForMaxArFragment) {
                showIndustryFragment()
            } else if (fragment == mQuickStartWithUseForShippingMethodFragment) {
                showMaxArFragment()
            } else if (fragment == mQuickStartWithUseForClearingModeFragment ||
                (mIsNoSupper && mFragment == mQuickStartWithUseForIidFragment)
            ) {
                showShippingMethodFragment()
            } else if (!mIsNoSupper && mFragment == mQuickStartWithUseForIidFragment) {
                showClearingModeFragment()
            } else if (mFragment == mQuickStartWithUseForPrintVideoFragment) {
                showIidFragment()
            }
        } else {//下页
            // No current step yet, so the wizard starts at the industry step.
            if (fragment == null) {
                showIndustryFragment()
            } else if (fragment == mQuickStartWithUseForIndustryFragment) {
                showMaxArFragment()
            } else if (fragment == mQuickStartWithUseForMaxArFragment) {
                showShippingMethodFragment()
            } else if (!mIsNoSupper && fragment == mQuickStartWithUseForShippingMethodFragment) {
                showClearingModeFragment()
            } else if ((mIsNoSupper && fragment == mQuickStartWithUseForShippingMethodFragment) ||
                fragment == mQuickStartWithUseForClearingModeFragment
            ) {
                showIidFragment()
            } else if (mFragment == mQuickStartWithUseForIidFragment) {
                showPrintVideoFragment()
            } else if (mFragment == mQuickStartWithUseForPrintVideoFragment) {
                // Only completing PrintVideo finishes the wizard with RESULT_OK; back navigation
                // never finishes it.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    /**
     * 【印单视频】
     */
    private fun showPrintVideoFragment() {
        showNowFragment(mQuickStartWithUseForPrintVideoFragment)
    }

    /**
     * 【录入商品规格】
     */
    private fun showIidFragment() {
        showNowFragment(mQuickStartWithUseForIidFragment)
    }

    /**
     * * 4.【选择结算方式】
     */
    private fun showClearingModeFragment() {
        showNowFragment(mQuickStartWithUseForClearingModeFragment)
    }

    /**
     * * 3.【选择物流公司】
     */
    private fun showShippingMethodFragment() {
        showNowFragment(mQuickStartWithUseForShippingMethodFragment)
    }

    /**
     * * 2.【常用AR】
     */
    private fun showMaxArFragment() {
        showNowFragment(mQuickStartWithUseForMaxArFragment)
    }

    /**
     * * 1. 【选择行业】
     */
    private fun showIndustryFragment() {
        showNowFragment(mQuickStartWithUseForIndustryFragment)
    }

    /**
     * 显示当前fragment
     */
    private fun showNowFragment(nowFragment: BaseFragment) {
        val transaction = supportFragmentManager.beginTransaction()
        // Hides every step in the container before switching so only one fragment is visible.
        supportFragmentManager.fragments.forEach { if (it.id == R.id.fl) transaction.hide(it) }
        val tag = nowFragment::class.java.simpleName
        // A fragment already held under this tag, such as one restored after recreation, becomes
        // current instead of adding a second one with the same tag.
        val tempFragment = supportFragmentManager.findFragmentByTag(tag)
        if (tempFragment == null) {
            mFragment = nowFragment
            transaction.add(R.id.fl, nowFragment, tag)
        } else {
            mFragment = tempFragment as BaseFragment
        }
        // Runs synchronously, so the visible fragment matches mFragment at once. After state is
        // saved it does not throw, though the change may then be lost.
        transaction.show(mFragment!!).commitNowAllowingStateLoss()
    }

    companion object {
        /**
         * The caller's onActivityResult should match this code; RESULT_OK arrives only after the
         * last step.
         */
        const val REQUEST_CODE = 10022

        /**
         * Launches the wizard for a result, so the caller must be a BaseActivity that handles
         * REQUEST_CODE.
         */
        @JvmStatic
        fun startActivity(context: BaseActivity) {
            val i = Intent(context, QuickStartWithUseActivity::class.java)
            context.startActivityForResult(i, REQUEST_CODE)
        }
    }
}
