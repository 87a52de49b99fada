/*
 * Shows a form for creating a supplier from a name, an optional phone number and a remark, then
 * sends it to the server and hands the new record back to the screen that opened it. Callers
 * launch it through the companion helper, which checks a menu permission and then starts the
 * screen for a result. The remark row opens a bottom dialog, and the TextView it fills holds the
 * remark that gets submitted. Save checks the inputs and calls the create API; on success it
 * returns a SupplierModel under the "model" extra.
 */
package com.tortarel.juhuotong.speed.ui.home.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.CommonUtils
import com.tortarel.jht.basemodule.utils.kotlin.verifyPhoneNumber
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.myedittext.clean.PhoneNumberEditText
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.dialog.DfBottomRemark
import com.tortarel.jht.midappfeaturesmodule.model.response.supplier.SupplierModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi
import com.tortarel.juhuotong.speed.R

class AddSupplierActivity : BaseActivity() {
    /**
     * These views are looked up lazily, so none of them may be read before setContentView has run
     * in onCreate.
     */
    private val mSupplierNameEdit: EditText by lazy {
        findViewById(R.id.ed_supplier_name)
    }

    private val mMobileEdit: PhoneNumberEditText by lazy {
        findViewById(R.id.ed_mobile)
    }
    private val mRemarkV: View by lazy {
        findViewById(R.id.remark_v)
    }
    /**
     * This TextView is the only place the remark is kept: it seeds the dialog and supplies the
     * submitted value.
     */
    private val mRemarkTv: TextView by lazy {
        findViewById(R.id.remark_tv)
    }

    companion object {
        /**
         * Callers match this code in onActivityResult and then read the "model" extra.
         */
        const val REQUEST_CODE = 10035
        @JvmStatic
        fun startActivityForResult(context: BaseActivity?) {
            if (context == null) {
                return
            }
            // If the menu permission check fails, the screen is not opened.
            if (!MenuConfigManager.isMenuPermissions(
                    context.supportFragmentManager,
                    "@更多-客户管理-新建供应商"
                )
            ) {
                return
            }
            val intent = Intent(context, AddSupplierActivity::class.java)
            context.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_supplier)
        initView()
    }

    private fun initView() {
        //初始化title布局
        initTitleLayout("新增供应商")
        //备注项
        mRemarkV.preventMultipoint(this).subscribe {
            closeKeyboard()
            // The current remark, trimmed, is the dialog's starting text, and the callback
            // overwrites the TextView with whatever comes back.
            DfBottomRemark.show(supportFragmentManager, mRemarkTv.text.toString().trim(), callback = {
                mRemarkTv.text = it
            })
        }

        //保存
        findViewById<View>(R.id.ensure_tv).preventMultipoint(this).subscribe {
            addSupplier()
        }
    }

    private fun closeKeyboard() {
        //隐藏键盘
        CommonUtils.closeKeyboard(this, mSupplierNameEdit, mMobileEdit)
    }

    private fun addSupplier() {
        //供应商名称
        val name = mSupplierNameEdit.text.toString()
        // The name is not trimmed, so only a fully empty field is rejected and a name made only of
        // spaces passes.
        if (name.isEmpty()) {
            showToast("请输入供应商名称")
            return
        }
        //供应商电话
        val mobile = mMobileEdit.string
        // The phone number is optional, so an empty value skips the format check and is sent as an
        // empty string.
        if (mobile.isNotEmpty() && !mobile.verifyPhoneNumber()) {
            showToast("请输入正确手机号")
            return
        }
        //备注
        val remark = mRemarkTv.text.trim().toString()

        //添加供应商
        showProgress()
        // The progress shown just before this call is dismissed in both callbacks.
        CustomerApi.createSupplier(
            name,
            mobile,
            remark,
            object : OkHttpCallback<String>() {
                override fun onResponse(code: Int, response: String, id: Int) {
                    dismissProgress()
                    showToast("创建成功")

                    val model = SupplierModel()
                    model.name = name
                    model.mobile = mobile
                    model.remark = remark
                    // The response body string is stored directly as the new supplier's id.
                    model.supplierId = response
                    val intent = Intent()
                    intent.putExtra("model", model)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }

                override fun onError(
                    code: Int,
                    errorMessage: String,
                    id: Int,
                    okHttpRequest: OkHttpRequest,
                ) {
                    // The base error handling runs first, and then the server message is shown
                    // while the screen stays open so the user can retry.
                    super.onError(code, errorMessage, id, okHttpRequest)
                    dismissProgress()
                    JhtDialog.showError(this@AddSupplierActivity, errorMessage)
                }
            },
        )
    }
}
