/*
 * Screen for opening WeChat Pay. It hosts the same HfOpenWxFragment as the success screen and
 * differs only in title and hint text. startActivity launches it without extras.
 */
package com.tortarel.juhuotong.speed.ui.mine.activity.collection.hf

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.juhuotong.speed.R

/**
 * 开通微信支付
 */
class HfOpenWxActivity : BaseActivity() {

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, HfOpenWxActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_hf_open_wx)

        initTitleLayout("开通微信支付")
        // Replacing, not adding, leaves a single fragment in R.id.fl even when the activity is
        // recreated.
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.fl, HfOpenWxFragment.newInstance("欢迎成为微信支付商家"))
        }.commitNowAllowingStateLoss()
    }

}
