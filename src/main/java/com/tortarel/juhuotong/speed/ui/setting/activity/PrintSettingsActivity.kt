/*
 * Shows and edits print settings. onCreate inflates the layout, wires the click and switch
 * handlers, then loads the current settings. Two template rows open PrintArSettingActivity with a
 * true or false flag, and the model row opens CompanyPrintModelSetActivity. The auto-print switch
 * is loaded from the fastSaleOrderAutoPrint key of SettingApi.printSetting. Each toggle of that
 * switch saves the new value at once.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.lib.utils.com.SlideSwitch
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.print.CompanyPrintModelSetActivity
import com.tortarel.juhuotong.speed.widget.SettingItemView

/**
 * 描述：打印设置
 */
class PrintSettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_print_settings)
        initTitleLayout("打印设置")
        // initEvent runs before getPrintSetting, so the switch listener is already attached when
        // the loaded value is applied with setCheck.
        initEvent()
        getPrintSetting()
    }

    private fun initEvent() {
        // Each row subscribes through preventMultipoint bound to this activity. The flag passed to
        // PrintArSettingActivity is true for the sales-order row and false for the sent-order row.
        mSalesOrderTemplateGetValueLl.preventMultipoint(this)
            .subscribe {
                PrintArSettingActivity.startActivity(this, true)
            }
        mSentOrderTemplateGetValueLl.preventMultipoint(this)
            .subscribe {
                PrintArSettingActivity.startActivity(this, false)
            }
        mModelSettingView.preventMultipoint(this)
            .subscribe {
                val intent = Intent(this, CompanyPrintModelSetActivity::class.java)
                startActivity(intent)
            }
        // The switch state is the only value saved: open sends true and close sends false, each in
        // its own request.
        mAutoPrintView.setCheckListener(object : SlideSwitch.SlideSwitchListener {
            override fun open(slideView: SlideSwitch?) {
                savePrintSetting(true)
            }

            override fun close(slideView: SlideSwitch?) {
                savePrintSetting(false)
            }
        })
    }

    // 获取打印设置
    private fun getPrintSetting() {
        showProgress()
        SettingApi.printSetting
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                // The response is serialized back to a JSON string and reparsed, so the key can be
                // read by name whatever type printSetting emits. If the key is absent, the switch
                // keeps its layout default. Any parse or type error is swallowed, and the progress
                // indicator has already been dismissed.
                val data = JSON.toJSONString(it)
                try {
                    val obj = JSONObject.parseObject(data)
                    if (obj.containsKey("fastSaleOrderAutoPrint")) {
                        val fastSaleOrderAutoPrint = obj.getBoolean("fastSaleOrderAutoPrint")
                        mAutoPrintView.setCheck(fastSaleOrderAutoPrint)
                    }

                } catch (e: Exception) {
                }
            }, {
                dismissProgress()
                // On failure a dialog shows the throwable's message. Progress is dismissed first
                // in both branches, and the same pattern is repeated in savePrintSetting.
                DFIosStyleHint.showIKnow(supportFragmentManager, it.message)
            })

    }

    /**
     * 保存打印设置
     * fastSaleOrderAutoPrint 销售单自动打印
     */
    private fun savePrintSetting(fastSaleOrderAutoPrint: Boolean) {
        showProgress()
        SettingApi.savePrintSetting(fastSaleOrderAutoPrint = fastSaleOrderAutoPrint)
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                showToast("设置成功")
            }, {
                dismissProgress()
                DFIosStyleHint.showIKnow(supportFragmentManager, it.message)
            })

    }

    /**
     * The views are resolved lazily on first use. In onCreate that first use comes after
     * setContentView, so findViewById can find them in the inflated layout.
     */
    private val mSalesOrderTemplateGetValueLl by lazy { findViewById<LinearLayout>(R.id.sales_order_template_get_value_ll) }
    private val mSentOrderTemplateGetValueLl by lazy { findViewById<LinearLayout>(R.id.sent_order_template_get_value_ll) }
    private val mModelSettingView by lazy { findViewById<SettingItemView>(R.id.modelSettingView) }
    private val mAutoPrintView by lazy { findViewById<SettingItemView>(R.id.auto_print_view) }

    companion object {

        /**
         * JvmStatic lets Java callers invoke this on the class directly. No extras are put on the
         * intent.
         */
        @JvmStatic
        fun startActivity(activity: BaseActivity) {
            activity.startActivity(Intent(activity, PrintSettingsActivity::class.java))
        }
    }

}
