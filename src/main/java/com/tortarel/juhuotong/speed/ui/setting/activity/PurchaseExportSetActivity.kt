/*
 * Edits which content the purchase statement export includes. The current InoutSettingModel
 * arrives as the "settingModel" extra. The two switches start from its supplierBillExport values
 * and are kept opposite: turning one on turns the other off, and turning it off turns the other
 * on. Each change sends both values to SettingApi. On success the model is updated and returned as
 * the activity result. On failure both switches are restored from the model.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tortarel.JustErp.lib.utils.com.SlideSwitch
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.model.response.InoutSettingModel
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.widget.SettingItemView

class PurchaseExportSetActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_export_setting)
        initTitleLayout("进货对账单导出内容")
        // Reading settingModel here triggers its lazy cast. A missing extra makes the non-null
        // cast throw during onCreate.
        mSettingPaymentPay.setCheck(settingModel.supplierBillExport.exportPaymentPay)
        mSettingInoutPay.setCheck(settingModel.supplierBillExport.exportInoutPay)
        mSettingPaymentPay.setCheckListener(object : SlideSwitch.SlideSwitchListener {
            override fun open(slideView: SlideSwitch?) {
                // Example: opening the payment switch sets inout off and then sends
                // exportInoutPay=false and exportPaymentPay=true.
                mSettingInoutPay.setCheck(false)
                setPurchaseMoreRateLimit()
            }

            override fun close(slideView: SlideSwitch?) {
                mSettingInoutPay.setCheck(true)
                setPurchaseMoreRateLimit()
            }
        })
        mSettingInoutPay.setCheckListener(object : SlideSwitch.SlideSwitchListener {
            override fun open(slideView: SlideSwitch?) {
                mSettingPaymentPay.setCheck(false)
                setPurchaseMoreRateLimit()
            }

            override fun close(slideView: SlideSwitch?) {
                mSettingPaymentPay.setCheck(true)
                setPurchaseMoreRateLimit()
            }
        })
    }

    private fun setPurchaseMoreRateLimit() {
        // Both switches are read after the opposite one has been flipped, so the request carries
        // the pair as it now shows on screen.
        val requestModel = InoutSettingModel.SupplierBillExportModel()
        requestModel.exportInoutPay = mSettingInoutPay.getCheck()
        requestModel.exportPaymentPay = mSettingPaymentPay.getCheck()
        showProgress()
        SettingApi.setSupplierBillExportSetting(requestModel)
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                showToast("设置成功")
                // The model is replaced only after success, so it holds the last pair the server
                // accepted. setResult runs on each success, so the caller receives the newest
                // model when this screen finishes.
                settingModel.supplierBillExport = requestModel
                val intent = Intent()
                intent.putExtra("settingModel", settingModel)
                setResult(Activity.RESULT_OK, intent)
            }, {
                dismissProgress()
                showToast(it.message)
                // On error both switches go back to the last accepted values, undoing the pair
                // that was just sent.
                mSettingPaymentPay.setCheck(settingModel.supplierBillExport.exportPaymentPay)
                mSettingInoutPay.setCheck(settingModel.supplierBillExport.exportInoutPay)
            })
    }


    private val mSettingPaymentPay by lazy { findViewById<SettingItemView>(R.id.settingPaymentPay) }
    private val mSettingInoutPay by lazy { findViewById<SettingItemView>(R.id.settingInoutPay) }
    private val settingModel: InoutSettingModel by lazy {
        intent.getSerializableExtra("settingModel") as InoutSettingModel
    }
}
