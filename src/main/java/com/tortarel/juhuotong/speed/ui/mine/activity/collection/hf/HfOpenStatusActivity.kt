/*
 * Shows and drives the merchant-entry status screen for two mutually exclusive entries, company
 * and personal, from one status model fetched over the network. Each resume clears the model and
 * reloads it, then both panels and the hint row are redrawn from it. A tap on either panel picks a
 * destination by checking, in order: model missing, the other entry already chosen, under review,
 * approved, not approved, else the intro notice. While a load is in flight the model is null, so a
 * tap starts another load and replays that tap once it arrives.
 */
package com.tortarel.juhuotong.speed.ui.mine.activity.collection.hf

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.model.response.payment.HFOpenStatusModel
import com.tortarel.jht.midappfeaturesmodule.netservice.payment.ThirdPaymentApi
import com.tortarel.jht.midappfeaturesmodule.utils.WebViewUtil
import com.tortarel.juhuotong.speed.R

class HfOpenStatusActivity : BaseActivity() {
    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, HfOpenStatusActivity::class.java))
        }
    }

    /**
     * Shown only while the loaded status is "not approved"; set after every successful load.
     */
    private val mHintLl: LinearLayout by lazy { findViewById(R.id.hint_ll) }

    // "B" views belong to the company merchant entry, "P" views to the personal one
    private val mBRl: RelativeLayout by lazy { findViewById(R.id.b_rl) }
    private val mBStatusIv: ImageView by lazy { findViewById(R.id.b_status_iv) }
    private val mBPaymentLl: LinearLayout by lazy { findViewById(R.id.b_payment_ll) }
    private val mBWxLl: LinearLayout by lazy { findViewById(R.id.b_wx_ll) }
    private val mBTimeTv: TextView by lazy { findViewById(R.id.b_time_tv) }

    private val mPRl: RelativeLayout by lazy { findViewById(R.id.p_rl) }
    private val mPStatusIv: ImageView by lazy { findViewById(R.id.p_status_iv) }
    private val mPPaymentLl: LinearLayout by lazy { findViewById(R.id.p_payment_ll) }
    private val mPWxLl: LinearLayout by lazy { findViewById(R.id.p_wx_ll) }
    private val mPTimeTv: TextView by lazy { findViewById(R.id.p_time_tv) }

    private val mNoticeTv: TextView by lazy { findViewById(R.id.notice_tv) }
    private val mDownTv: TextView by lazy { findViewById(R.id.down_tv) }

    /**
     * Null before the first load, during every reload and after a failed load; the click handlers
     * treat null as "load first".
     */
    private var mInfoModel: HFOpenStatusModel? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_hf_open_status)
        initTitleLayout("开通汇付")
        initEvent()
    }

    /**
     * Reloading here, not just in onCreate, refreshes the panels after returning from the open,
     * modify or WeChat screens.
     */
    override fun onResume() {
        super.onResume()
        netInfo()
    }

    private fun initEvent() {
        // Click subscriptions are made once in onCreate, so they live across every reload and
        // always read the current mInfoModel.
        mBRl.preventMultipoint(this).subscribe {
            doClickB()
        }
        mPRl.preventMultipoint(this).subscribe {
            doClickP()
        }
        mBWxLl.preventMultipoint(this).subscribe {
            HfOpenWxActivity.startActivity(this)
        }
        mPWxLl.preventMultipoint(this).subscribe {
            HfOpenWxActivity.startActivity(this)
        }
        mNoticeTv.preventMultipoint(this).subscribe {
            showDFNotice()
        }
        mDownTv.preventMultipoint(this).subscribe {
            val webIntent = WebViewUtil.getWebIntent(
                this,
                "微信商户认证流程",
                "https://docs.example/merchant-auth?"
            )
            startActivity(webIntent)
        }
    }

    /**
     * isB null means the notice was opened from the notice text, so it gets a false flag and its
     * callback does nothing; true or false opens the company or personal open flow.
     */
    private fun showDFNotice(isB: Boolean? = null) {
        DFHfOpenStatusNotice.showNow(supportFragmentManager, isB != null) {
            if (isB == null) return@showNow
            if (isB == true) {
                HfOpenActivity.startWithCompany(this)
            } else {
                HfOpenActivity.startWithPerson(this)
            }
        }
    }

    /**
     * Order matters: the personal-entry check comes before the status checks, so a person already
     * under review who taps the company panel gets the refusal hint, not the WeChat screen.
     */
    private fun doClickB() {
        if (mInfoModel == null) {
            netInfo(true)
            return
        }
        // Refuses the company entry when the personal one is already in progress.
        if (mInfoModel?.isPerson == true) {
            DFIosStyleHint.showIKnow(supportFragmentManager, "已申请个人商户入驻，不支持同时进行企业商户入驻！")
            return
        }
        if (mInfoModel?.isStatusUnderReview == true) {
            HfOpenWxActivity.startActivity(this)
            return
        }
        if (mInfoModel?.isStatusApproved == true) {
            HfOpenWxActivity.startActivity(this)
            return
        }
        // A rejected application goes to the modify screen with the current model, not to the open
        // flow.
        if (mInfoModel?.isStatusNotApproved == true) {
            HfModifyActivity.startActivity(this, supportFragmentManager, mInfoModel)
            return
        }
        // Reached only when no status flag is set, e.g. no application yet, which opens the notice
        // and then the company open flow.
        showDFNotice(true)
    }

    /**
     * Mirrors doClickB with the company check in place of the personal one.
     */
    private fun doClickP() {
        if (mInfoModel == null) {
            netInfo(false)
            return
        }
        if (mInfoModel?.isCompany == true) {
            DFIosStyleHint.showIKnow(supportFragmentManager, "已申请企业商户入驻，不支持同时进行个人商户入驻！")
            return
        }
        if (mInfoModel?.isStatusUnderReview == true) {
            HfOpenWxActivity.startActivity(this)
            return
        }
        if (mInfoModel?.isStatusApproved == true) {
            HfOpenWxActivity.startActivity(this)
            return
        }
        if (mInfoModel?.isStatusNotApproved == true) {
            HfModifyActivity.startActivity(this, supportFragmentManager, mInfoModel)
            return
        }
        // Same fallback as doClickB, but the notice leads to the personal open flow.
        showDFNotice(false)
    }

    // isB: when not null, the click on the company (true) or personal (false) entry is retried after loading
    private fun netInfo(isB: Boolean? = null) {
        // Cleared first so taps made during the request see null and reload rather than acting on
        // stale data.
        mInfoModel = null
        showProgress()
        ThirdPaymentApi.getHFOpenStatus().autoDispose2MainE(this).subscribe({
            dismissProgress()
            mInfoModel = it
            refreshBUi()
            refreshPUi()
            mHintLl.setNewVisibility(if (mInfoModel?.isStatusNotApproved == true) View.VISIBLE else View.GONE)
            // Only a tap that found the model null passes isB, so only that tap is replayed; the
            // onResume load just redraws.
            if (isB == null) return@subscribe
            if (isB == true) {
                doClickB()
            } else {
                doClickP()
            }
        }, {
            // The model stays null on failure, so the next panel tap retries the load.
            dismissProgress()
            DFIosStyleHint.showIKnow(supportFragmentManager, it.message)
        })
    }

    /**
     * Hides the status icon, time and payment row when a company entry exists; otherwise each
     * status flag picks its icon. Example: under review and not a company shows the review icon
     * and the labelled time, with "--" when created is null.
     */
    private fun refreshPUi() {
        if (mInfoModel == null) {
            return
        }
        if (mInfoModel?.isCompany == true) {
            mPStatusIv.setNewVisibility(View.GONE)
            mPTimeTv.setNewVisibility(View.GONE)
            mPPaymentLl.setNewVisibility(View.GONE)
        } else {
            if (mInfoModel?.isStatusUnderReview == true) {
                mPStatusIv.setNewVisibility(View.VISIBLE)
                mPStatusIv.setImageResource(R.drawable.ic_hf_status_shz)
                mPTimeTv.setNewVisibility(View.VISIBLE)
                mPTimeTv.text = "入驻时间：${mInfoModel?.created ?: "--"}"
                mPPaymentLl.setNewVisibility(View.VISIBLE)
            } else if (mInfoModel?.isStatusNotApproved == true) {
                mPStatusIv.setNewVisibility(View.VISIBLE)
                mPStatusIv.setImageResource(R.drawable.ic_hf_status_wtg)
                mPTimeTv.setNewVisibility(View.VISIBLE)
                mPTimeTv.text = "入驻时间：${mInfoModel?.created ?: "--"}"
                mPPaymentLl.setNewVisibility(View.VISIBLE)
            } else if (mInfoModel?.isStatusApproved == true) {
                mPStatusIv.setNewVisibility(View.VISIBLE)
                mPStatusIv.setImageResource(R.drawable.ic_hf_status_ytg)
                mPTimeTv.setNewVisibility(View.VISIBLE)
                mPTimeTv.text = "入驻时间：${mInfoModel?.created ?: "--"}"
                mPPaymentLl.setNewVisibility(View.VISIBLE)
            } else {
                mPStatusIv.setNewVisibility(View.GONE)
                mPTimeTv.setNewVisibility(View.GONE)
                mPPaymentLl.setNewVisibility(View.GONE)
            }
        }
        // The panel itself is shown after any successful load, even when its details are hidden.
        mPRl.setNewVisibility(View.VISIBLE)
    }

    private fun refreshBUi() {
        if (mInfoModel == null) {
            return
        }
        // Same logic as refreshPUi with the roles swapped, except the time text is the raw created
        // value with no label or "--" fallback.
        if (mInfoModel?.isPerson == true) {
            mBStatusIv.setNewVisibility(View.GONE)
            mBTimeTv.setNewVisibility(View.GONE)
            mBPaymentLl.setNewVisibility(View.GONE)
        } else {
            if (mInfoModel?.isStatusUnderReview == true) {
                mBStatusIv.setNewVisibility(View.VISIBLE)
                mBStatusIv.setImageResource(R.drawable.ic_hf_status_shz)
                mBTimeTv.setNewVisibility(View.VISIBLE)
                mBTimeTv.text = mInfoModel?.created
                mBPaymentLl.setNewVisibility(View.VISIBLE)
            } else if (mInfoModel?.isStatusNotApproved == true) {
                mBStatusIv.setNewVisibility(View.VISIBLE)
                mBStatusIv.setImageResource(R.drawable.ic_hf_status_wtg)
                mBTimeTv.setNewVisibility(View.VISIBLE)
                mBTimeTv.text = mInfoModel?.created
                mBPaymentLl.setNewVisibility(View.VISIBLE)
            } else if (mInfoModel?.isStatusApproved == true) {
                mBStatusIv.setNewVisibility(View.VISIBLE)
                mBStatusIv.setImageResource(R.drawable.ic_hf_status_ytg)
                mBTimeTv.setNewVisibility(View.VISIBLE)
                mBTimeTv.text = mInfoModel?.created
                mBPaymentLl.setNewVisibility(View.VISIBLE)
            } else {
                mBStatusIv.setNewVisibility(View.GONE)
                mBTimeTv.setNewVisibility(View.GONE)
                mBPaymentLl.setNewVisibility(View.GONE)
            }
        }
        // As for the personal panel, the company panel becomes visible after every successful
        // load.
        mBRl.setNewVisibility(View.VISIBLE)
    }
}
