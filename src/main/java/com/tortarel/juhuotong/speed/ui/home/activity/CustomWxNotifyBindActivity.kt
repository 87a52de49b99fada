/*
 * Shows the customer-notification WeChat binding screen under a fixed title. A tap on the WeChat
 * group text goes through preventMultipointNo, tied to this activity, before
 * WeChatManager.shareWechatKefu is called.
 */
package com.tortarel.juhuotong.speed.ui.home.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.midappfeaturesmodule.utils.WeChatManager
import com.tortarel.juhuotong.speed.R

/**
 * Description 客户通知绑定微信
 */
class CustomWxNotifyBindActivity : BaseActivity() {
    private val mWechatGroupTv: TextView by lazy { findViewById(R.id.tv_wechat_group) }
    private val mSaveImageTv: TextView by lazy { findViewById(R.id.save_image_tv) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_custom_wx_notify_bind)
        initTitleLayout("客户满意你省事")
        initEvent()

    }



    private fun initEvent() {
        mWechatGroupTv.preventMultipointNo(this).subscribe {
            WeChatManager.getInstance().shareWechatKefu()
        }
    }

    companion object {
        @JvmStatic
        fun startActivity(activity: BaseActivity) {
            // Starts the screen with a plain startActivity, so nothing is returned to the caller.
            activity.startActivity(Intent(activity, CustomWxNotifyBindActivity::class.java))
        }
    }
}
