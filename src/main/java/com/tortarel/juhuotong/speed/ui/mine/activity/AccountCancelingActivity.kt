/*
 * Shows the screen for a cancellation request that is under review. On creation it finishes the
 * other activities through ActivityUtils.finishOther. Leaving by the system back action or the
 * title back button logs the user out.
 */
package com.tortarel.juhuotong.speed.ui.mine.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.util.LoginUtil

/**
 * <pre>
 *     desc   : 注销审核中Activity
 * </pre>
 */
class AccountCancelingActivity : BaseActivity() {

    override fun onBackPressed() {
        super.onBackPressed()
        // The logout runs after the default back handling, so every back press ends the session.
        LoginUtil.loginOut(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_account_canceling)
        initTitleLayout("注销账号")

        val topBackBtn: View = findViewById(R.id.top_back_btn)
        topBackBtn.preventMultipoint(this).subscribe {
            // The title back button goes through onBackPressed, so it also triggers the logout.
            onBackPressed()
        }

        ActivityUtils.finishOther(javaClass)
    }


    companion object {
        /**
         * 跳转注销审核中页面
         */
        @JvmStatic
        fun startActivity(activity: BaseActivity) {
            activity.startActivity(Intent(activity, AccountCancelingActivity::class.java))
        }
    }


}
