/*
 * Purchase settings screen. It loads an InoutSettingModel from the server and shows its
 * isOpenPurchaseMoreRateLimit on a switch. Each toggle sends the new value, and the switch is
 * reverted if the request fails. The export row opens PurchaseExportSetActivity with the loaded
 * model passed as a Serializable extra. A model returned with RESULT_OK replaces the local copy,
 * so the next launch passes the edited version.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.content.Intent
import android.os.Bundle

import com.tortarel.JustErp.lib.utils.com.SlideSwitch
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.model.response.InoutSettingModel
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.widget.SettingItemView

import java.io.Serializable

/**
 * 进销存设置 采购设置
 */
class PurchaseSettingActivity : BaseActivity() {
    /**
     * This stays null until initData succeeds, and the export row does nothing while it is null.
     */
    var settingModel: InoutSettingModel? = null
    private val mPurchaseSettingView: SettingItemView by lazy { findViewById(R.id.purchaseSettingView) }
    private val mPurchaseExportSetView: SettingItemView by lazy { findViewById(R.id.purchaseExportSetView) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_setting)
        initTitleLayout("进货设置")
        initData()
        mPurchaseSettingView.setCheckListener(object : SlideSwitch.SlideSwitchListener {
            override fun open(p0: SlideSwitch?) {
                setPurchaseMoreRateLimit(true)
            }

            override fun close(p0: SlideSwitch?) {
                setPurchaseMoreRateLimit(false)
            }

        })
        mPurchaseExportSetView.setOnClickListener {
            // Guards against opening the export screen before the settings have loaded.
            if (settingModel != null) {
                val intent = Intent(this, PurchaseExportSetActivity::class.java)
                intent.putExtra("settingModel", settingModel as Serializable);
                // Any edited model comes back through onActivityResult.
                startActivityForResult(intent, 10)
            }
        }
    }

    private fun initData() {
        showProgress()
        SettingApi.getPurchaseInoutSetting()
            .autoDispose2MainE(this)
            .subscribe({
                settingModel = it
                dismissProgress()
                // Only the rate-limit flag is shown here. The whole model is kept for the export
                // screen.
                mPurchaseSettingView.setCheck(it.isOpenPurchaseMoreRateLimit)
            }, {
                dismissProgress();
                showToast(it.message);
            })
    }


    private fun setPurchaseMoreRateLimit(isChecked: Boolean) {
        showProgress()
        SettingApi.setPurchaseMoreRateLimit(isChecked)
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                showToast("设置成功")
            }) {
                // Reverts the switch so that it matches the server after a failed save.
                mPurchaseSettingView.setCheck(!mPurchaseSettingView.check);
                dismissProgress();
                showToast(it.message);
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The requestCode is not checked. Any RESULT_OK with data replaces the model with its
        // "settingModel" extra.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                settingModel = data.getSerializableExtra("settingModel") as InoutSettingModel
            }
        }
    }

}
