/*
 * Shows the account cancellation screen, with an agreement row that toggles, a link that opens the
 * cancellation agreement in a web view, and a confirm button. Confirm only goes ahead once the
 * agreement row is selected. It then shows a two-button confirmation dialog. Only its right button
 * sends the cancellation request through LoginApi, and a successful response opens
 * AccountCancelingActivity. The agreement state is kept only in the row's isSelected flag, which
 * the confirm handler reads.
 */
package com.tortarel.juhuotong.speed.ui.mine.activity

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.midappfeaturesmodule.constant.CommonUrlConstant
import com.tortarel.jht.midappfeaturesmodule.netservice.login.LoginApi
import com.tortarel.jht.midappfeaturesmodule.utils.WebViewUtil
import com.tortarel.juhuotong.speed.R

/**
 * <pre>
 *     desc   : 注销账号Activity
 * </pre>
 */
class AccountCancelActivity : BaseActivity() {

    private val mCancellationAgreementLl by lazy { findViewById<LinearLayout>(R.id.cancellation_agreement_ll) }
    private val mCancellationAgreementTv by lazy { findViewById<TextView>(R.id.cancellation_agreement_tv) }
    private val mEnsureTv by lazy { findViewById<TextView>(R.id.ensure_tv) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_account_cancel)
        initTitleLayout("注销账号")
        initEvent()
    }

    private fun initEvent() {
        // The row starts unselected, so confirm is blocked until the first tap. A second tap
        // clears the agreement again.
        mCancellationAgreementLl.preventMultipointNo(this).subscribe {
            mCancellationAgreementLl.isSelected = !mCancellationAgreementLl.isSelected
        }
        mCancellationAgreementTv.preventMultipoint(this).subscribe {
            // Opens the agreement page by its title and URL constant. The agreement's selected
            // state is left as it is.
            val intent = WebViewUtil.getWebIntent(
                this,
                "聚货通极速版注销协议",
                CommonUrlConstant.注销协议
            )
            startActivity(intent)
        }
        mEnsureTv.preventMultipoint(this).subscribe {
            // Stops here without a dialog or request until the agreement row is selected.
            if (!mCancellationAgreementLl.isSelected) {
                showToast("请先阅读并同意《注销协议》")
                return@subscribe
            }
            showDFIosHint()
        }
    }

    /**
     * 显示 注销确认 弹框
     */
    private fun showDFIosHint() {
        DFIosStyleHint
            .newInstance(
                "注销确认",
                "注销后，你的账号将无法继续使用，会清空所有的数据且不可恢复，是否确认注销？",
                "取消",
                "<font color='#F95757'>确认</font>",
                object : DFIosStyleHint.Callback {
                    // The left button only runs the callback's default behaviour, so cancelling
                    // sends nothing.
                    override fun leftClick() {
                        super.leftClick()
                    }

                    override fun rightClick() {
                        super.rightClick()
                        // The request is sent only after this second confirmation.
                        netAccountCancel()
                    }
                })
            .showNow(supportFragmentManager, "DFIosStyleHint")
    }

    /**
     * 注销账号
     */
    private fun netAccountCancel() {
        showProgress()
        LoginApi.applyLogout(object : OkHttpCallback<Any>() {
            override fun onResponse(code: Int, response: Any?, id: Int) {
                // On success the progress indicator is dismissed, a toast is shown and the
                // canceling screen is started. The response body is not read.
                dismissProgress()
                showToast("已成功申请注销")
                AccountCancelingActivity.startActivity(this@AccountCancelActivity)
            }

            override fun onError(
                code: Int,
                errorMessage: String?,
                id: Int,
                okHttpRequest: OkHttpRequest?
            ) {
                super.onError(code, errorMessage, id, okHttpRequest)
                // A null error message falls back to an empty string for the toast.
                showToast(errorMessage ?: "")
            }

        })
    }

    companion object {
        /**
         * 跳转注销账号页面
         */
        @JvmStatic
        fun startActivity(activity: BaseActivity) {
            // Launches the screen from any BaseActivity with no extras.
            activity.startActivity(Intent(activity, AccountCancelActivity::class.java))
        }
    }


}
