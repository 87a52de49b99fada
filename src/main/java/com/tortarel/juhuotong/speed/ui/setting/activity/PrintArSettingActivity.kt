/*
 * Shows two options and marks the one the server reports for either the sales or the delivery
 * template, chosen by the "isSaleAr" extra. Tapping the unselected option sends its index as a
 * string. The selection moves only after the server accepts it, so a failed save leaves the old
 * choice marked.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.midappfeaturesmodule.netservice.user.UserApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.widget.SettingItemView

/**
 * 描述：销售单/发货单模版上次欠款取值
 * 选中一项即保存，保存的是该项的序号（"0"、"1"）
 */
class PrintArSettingActivity : BaseActivity() {

    /**
     * Defaults to true, the sales template, when the extra is absent.
     */
    private val mIsSaleAr by lazy { intent.getBooleanExtra("isSaleAr", true) }
    /**
     * The list order is the value saved: ar_type_0 is index 0 and ar_type_1 is index 1.
     */
    private val mItemViews by lazy {
        arrayListOf(findViewById<SettingItemView>(R.id.ar_type_0_siv), findViewById<SettingItemView>(R.id.ar_type_1_siv))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_print_ar_setting)
        initTitleLayout(if (mIsSaleAr) "销售单模版上次欠款取值" else "发货单模版上次欠款取值")
        mItemViews.forEachIndexed { index, view ->
            view.setOnClickListener {
                // Tapping the option that is already selected sends nothing.
                if (!view.isSelected) save(index)
            }
        }
        getData()
    }

    private fun select(index: Int) {
        // Exactly one view ends up selected when index is 0 or 1; any other index clears both.
        mItemViews.forEachIndexed { i, view -> view.isSelected = i == index }
    }

    private fun getData() {
        showProgress()
        UserApi.getPreArValueType(mIsSaleAr, object : OkHttpCallback<String>() {
            override fun onResponse(code: Int, response: String?, id: Int) {
                dismissProgress()
                // A null or non-numeric reply falls back to 0. "1" selects the second option, and
                // a value such as "5" selects neither.
                select(response?.toIntOrNull() ?: 0)
            }

            override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest?) {
                super.onError(code, errorMessage, id, okHttpRequest)
                dismissProgress()
                JhtDialog.showError(this@PrintArSettingActivity, errorMessage)
            }
        })
    }

    private fun save(index: Int) {
        showProgress()
        // The index is sent as "0" or "1", the same form getData parses from the reply.
        UserApi.setPreArValueType("$index", mIsSaleAr, object : OkHttpCallback<String>() {
            override fun onResponse(code: Int, response: String?, id: Int) {
                dismissProgress()
                select(index)
                showToast("设置成功")
            }

            override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest?) {
                super.onError(code, errorMessage, id, okHttpRequest)
                dismissProgress()
                JhtDialog.showError(this@PrintArSettingActivity, errorMessage)
            }
        })
    }

    companion object {
        /**
         * isSaleAr true 销售单模版，false 发货单模版
         */
        @JvmStatic
        fun startActivity(context: Context, isSaleAr: Boolean) {
            // The extra name must match the one mIsSaleAr reads.
            val intent = Intent(context, PrintArSettingActivity::class.java)
            intent.putExtra("isSaleAr", isSaleAr)
            context.startActivity(intent)
        }
    }
}
