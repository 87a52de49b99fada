/*
 * Shows a non-cancelable notice that the login is no longer valid. Its button closes the notice
 * and calls a static loginOut(Context) method, found by reflection, with the current activity. The
 * static isShow flag lets at most one dialog be pending or visible: showNow sets it, and it is
 * cleared on dismissal or on any path where no dialog ends up shown. showNow waits 100 ms, then on
 * the main thread looks up the current activity; if there is none, it shows the message as a toast
 * instead.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.R
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent
import com.tortarel.jht.smallmodule.BaseApplication
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe
import java.util.concurrent.TimeUnit

/**
 * 功能：账号信息已失效，请重新登录
 *
 */

class DFLoginTint : DFBase() {
    //传值
    private val mPutHintStr by lazy { arguments?.getString("hint") ?: "用户登录信息已失效，请重新登录" }
    /**
     * These views are found lazily, so they are valid only after the view is created.
     */
    private val mContextTv by lazy { requireView().findViewById<TextView>(R.id.one_context_tv) }
    private val mRightButtonTv by lazy { requireView().findViewById<TextView>(R.id.right_button_tv) }

    override fun setOutClick() {
        super.setOutClick()
        // With cancel disabled, a back press or an outside tap cannot close the dialog, which
        // leaves the button as the only exit.
        isCancelable = false
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Clearing the flag here is what lets a later showNow call display a new dialog.
        isShow = false
    }

    override fun initView(view: View) {
        mContextTv.text = mPutHintStr
        mRightButtonTv.preventMultipoint(viewLifecycleOwner).subscribe {
            // The dialog is closed before the logout call runs, so it is gone even if the
            // reflection step fails.
            this.dismissAllowingStateLoss()
            // Any failure to find or invoke the method is caught and recorded as an error event
            // instead of propagating.
            try{
                //通过反射获取loginUtil
                val loginUtilClass = Class.forName("com.tortarel.juhuotong.speed.util.LoginUtil")
                val loginOutMethod = loginUtilClass.getMethod("loginOut", Context::class.java)
                // The receiver is null, so this works only if loginOut is static.
                loginOutMethod.invoke(null, ActivityUtils.getCurrentActivity())
            }catch (e:Exception){
                UMengEvent.addErrorEvent(BaseApplication.getAppContext(),"DFLoginTint 反射获取 loginUtil 失败")
            }
        }
    }

    override fun createView(): Int {
        return R.layout.midm_df_login_tint
    }

    companion object {
        /**
         * The field is volatile because showNow may read it on the caller's thread while the timer
         * callback writes it on the main thread.
         */
        @Volatile
        private var isShow: Boolean = false

        fun showNow(msg: String) {
            // Repeat calls while a dialog is pending or visible are dropped, e.g. several callers
            // reporting an expired login produce one dialog.
            if (isShow) return
            isShow = true
            var df: DFLoginTint? = null
            Maybe.timer(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                            val activity = ActivityUtils.getCurrentActivity()
                    if (activity == null) {
                        ToastUtil.getInstance().showToast(msg)
                        isShow = false
                    } else {
                        // A finishing or destroyed activity gets no dialog and no toast; only the
                        // flag is reset.
                        if (activity.isFinishing || activity.isDestroyed) {
                            isShow = false
                            return@subscribe
                        }
                        df = DFLoginTint()
                        // Any throwable while building or showing the dialog resets the flag, so
                        // later calls are not blocked for good.
                        try {
                            df?.apply {
                                arguments = Bundle().apply {
                                    putString("hint", msg)
                                }
                                showNow(
                                    activity.supportFragmentManager,
                                    "DFLoginTint"
                                )
                            }
                        } catch (e: Throwable) {
                            df = null
                            isShow = false
                        }

                    }
                }, {
                    // On a timer error the flag is reset and any dialog created so far is closed.
                    isShow = false
                    df?.dismissAllowingStateLoss()
                    df = null
                })
        }
    }
}
