/*
 * Loads the product-code rule into three text fields and saves all three back when Save is tapped,
 * closing the screen on success. The save builds a new SkuRoleModel from the trimmed field text
 * rather than editing the loaded one. Only these three fields are set on what is sent.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.os.Bundle
import android.widget.EditText
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuRoleModel
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi
import com.tortarel.juhuotong.speed.R

/**
 * 描述：自定义商品编码规则（前缀、分隔符、流水号）
 */
class SkuRoleSettingActivity : BaseActivity() {

    private val mPrefixEdit by lazy { findViewById<EditText>(R.id.ed_prefix) }
    private val mSeparatorEdit by lazy { findViewById<EditText>(R.id.ed_separator) }
    private val mSerialNumberEdit by lazy { findViewById<EditText>(R.id.ed_serial_number) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sku_role_setting)
        initTitleLayout("商品编码规则")
        setRightTextAndClick("保存") { saveRule() }
        getRule()
    }

    private fun getRule() {
        showProgress()
        ItemApi.getSkuIdRule(object : OkHttpCallback<SkuRoleModel>() {
            override fun onResponse(code: Int, model: SkuRoleModel?, id: Int) {
                dismissProgress()
                // A null model leaves all three fields empty.
                mPrefixEdit.setText(model?.prefix)
                mSeparatorEdit.setText(model?.separator)
                mSerialNumberEdit.setText(model?.serialNumber)
            }

            override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest?) {
                super.onError(code, errorMessage, id, okHttpRequest)
                dismissProgress()
                JhtDialog.showError(this@SkuRoleSettingActivity, errorMessage)
            }
        })
    }

    private fun saveRule() {
        // No field is required; empty strings are sent as they are.
        val model = SkuRoleModel()
        model.prefix = mPrefixEdit.text.toString().trim()
        model.separator = mSeparatorEdit.text.toString().trim()
        model.serialNumber = mSerialNumberEdit.text.toString().trim()
        showProgress()
        ItemApi.saveSkuIdRule(model, object : OkHttpCallback<String>() {
            override fun onResponse(code: Int, response: String?, id: Int) {
                dismissProgress()
                showToast("保存成功")
                // On error the screen stays open with the typed values, so Save can be retried.
                finish()
            }

            override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest?) {
                super.onError(code, errorMessage, id, okHttpRequest)
                dismissProgress()
                JhtDialog.showError(this@SkuRoleSettingActivity, errorMessage)
            }
        })
    }
}
