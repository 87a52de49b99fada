/*
 * Lets the user name a scanned cloud printer and bind it through PrintApi. The scanned code
 * arrives as the qrCode extra and is shown read-only. The commit button is dimmed while the name
 * is empty, and a tap with an empty name only shows a toast. A successful bind returns RESULT_OK
 * to the caller, which started this screen with request code 99; any other reply, or a network
 * error, keeps the screen open and shows an error dialog.
 */
package com.tortarel.juhuotong.speed.ui.print

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.midappfeaturesmodule.netservice.PrintApi
import com.tortarel.juhuotong.speed.R
import java.util.HashMap

class AddCloudPrinterActivity : BaseActivity() {

    companion object {

        /**
         * This launcher adds no qrCode extra, so the code shown and sent is an empty string.
         */
        @JvmStatic
        fun goToChooseCloudPrinterActivity(activity: BaseActivity) {
            val intent = Intent(activity, AddCloudPrinterActivity::class.java)
            activity.startActivityForResultAni(intent, 99)
        }

        @JvmStatic
        fun goToChooseCloudPrinterActivity(fragment: Fragment, qrCode: String) {
            val intent = Intent(fragment.activity, AddCloudPrinterActivity::class.java)
            intent.putExtra("qrCode", qrCode)
            fragment.startActivityForResult(intent, 99)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_cloud_printer)
        initView()
    }

    /**
     * Lazy, so the intent is read on first use; a missing extra becomes an empty string.
     */
    private val qrCode: String by lazy {
        intent.getStringExtra("qrCode") ?: ""
    }

    /**
     * The views are looked up lazily on first use inside initView, which runs after
     * setContentView; reading them earlier would fail, because the layout would not be set yet.
     */
    private val mPrinterCodeText: TextView by lazy {
        findViewById(R.id.tv_printer_code)
    }

    private val mPrinterNameEdit: EditText by lazy {
        findViewById(R.id.ed_print_name)
    }

    private val mCommitBtn: View by lazy {
        findViewById(R.id.btn_commit)
    }

    private fun initView() {
        initTitleLayout("扫描结果")
        mPrinterCodeText.text = qrCode
        mPrinterNameEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // The alpha only signals the state: the button stays clickable, so the click handler
            // checks the name again.
            override fun afterTextChanged(s: Editable?) {
                mCommitBtn.alpha = if (mPrinterNameEdit.text.toString().isEmpty()) {
                    0.4f
                } else {
                    1.0f
                }
            }
        })
        mCommitBtn.setOnClickListener {
            val printerName: String = mPrinterNameEdit.text.toString()
            if (printerName.isEmpty()) {
                showToast("请输入打印机名称")
            } else {
                bindPrinter(printerName)
            }
        }

    }

    private fun bindPrinter(printerName: String) {
        showProgress()
        // Progress is dismissed in both callbacks before any result or dialog is shown.
        PrintApi.bindCloudPrinter(qrCode, printerName, false, object : OkHttpCallback<HashMap<String, String>>() {
            override fun onResponse(code: Int, response: HashMap<String, String>, id: Int) {
                dismissProgress()
                // Only a "success" status, matched without regard to case, finishes the screen.
                // Otherwise the server's msg is shown, and when there is no msg a fixed scan-error
                // text is shown.
                if (response.containsKey("status")) {
                    if (response["status"].equals("success", true)) {
                        showToast("添加成功")
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else if (response.containsKey("msg")) {
                        JhtDialog.showError(this@AddCloudPrinterActivity, response["msg"])
                    }else {
                        JhtDialog.showError(this@AddCloudPrinterActivity, response["扫描错误"] ?: "扫描错误")
                    }
                } else {
                    JhtDialog.showError(this@AddCloudPrinterActivity, response["扫描错误"] ?: "扫描错误")
                }
            }

            override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest?) {
                super.onError(code, errorMessage, id, okHttpRequest)
                dismissProgress()
                JhtDialog.showError(this@AddCloudPrinterActivity, errorMessage)
            }
        })
    }
}
