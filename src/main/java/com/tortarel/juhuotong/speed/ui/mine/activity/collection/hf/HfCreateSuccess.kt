/*
 * Screen shown after a submission succeeds; it hosts HfOpenWxFragment with a hint that one step
 * remains to enable WeChat Pay. startActivity launches it with no extras.
 */
package com.tortarel.juhuotong.speed.ui.mine.activity.collection.hf

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.juhuotong.speed.R

/**
 * 提交成功
 */
class HfCreateSuccess : BaseActivity() {

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, HfCreateSuccess::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_hf_create_success)

        initTitleLayout("提交成功")
        // The synchronous commit means the fragment is already attached to R.id.fl when onCreate
        // returns.
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.fl, HfOpenWxFragment.newInstance("仅剩一步，即可开通微信支付"))
        }.commitNowAllowingStateLoss()
    }

}
