/*
 * Edits the company name. The field starts with the stored name from UserInfoManager, a counter
 * shows its length, and the Save text turns blue only while the text differs from the stored name.
 * Saving sends the name with CompanyApi.changeCompanyName, and on success it stores the new name
 * locally and closes with RESULT_OK.
 */
package com.tortarel.juhuotong.speed.ui.mine.activity

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.netservice.company.CompanyApi
import com.tortarel.juhuotong.speed.R
import io.reactivex.rxjava3.functions.Consumer

class UpdateCompanyNameActivity : BaseActivity() {

    private val mCompanyEdit: EditText by lazy { findViewById(R.id.ed_company) }
    private val mQtyText: TextView by lazy { findViewById(R.id.tv_qty) }
    private val rightText: TextView by lazy { findViewById(R.id.right_title_text_view) }

    /**
     * The layout is set in onPostCreate, so the lazy view fields must not be read before this
     * call.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        setContentView(R.layout.layout_update_company_name)

        initView()
    }

    private fun initView() {
        initTitleLayout("公司名称")
        rightText.text = "保存"
        // Grey means unchanged and blue means edited; the colour is only a hint, and the click
        // handler repeats the check.
        rightText.setTextColor(Color.parseColor("#A7B4CC"))
        rightText.setOnClickListener {
            // Tapping Save with an unchanged name does nothing.
            if (mCompanyEdit.text.toString() != UserInfoManager.getUCoName()) {
                doChangeCompanyName()
            }
        }
        mCompanyEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // The counter shows the character count, for example "abc" gives "3".
                mQtyText.text = mCompanyEdit.text.toString().length.toString()
                rightText.setTextColor(
                    Color.parseColor(
                        if (mCompanyEdit.text.toString() == UserInfoManager.getUCoName()) "#A7B4CC" else "#507CF7"
                    )
                )
            }

        })
        // The text is set after the watcher is added, so the watcher runs once and sets the first
        // count and the grey colour.
        mCompanyEdit.setText(UserInfoManager.getUCoName())
    }

    private fun doChangeCompanyName() {
        val name = mCompanyEdit.text.toString()
        // toString never returns null, so this check only stops an empty name.
        if (name.isNullOrEmpty()) {
            showToast("请输入公司名称")
            return
        } else {
            showProgress()
            CompanyApi.changeCompanyName(name)
                .autoDispose2MainE(this)
                .subscribe(
                    Consumer {
                        dismissProgress()
                        showToast("修改成功")
                        // The stored name changes only after the server accepts it, so later
                        // comparisons use the new name.
                        UserInfoManager.updateUCoName(name)
                        setResult(Activity.RESULT_OK)
                        finish()
                    },
                    Consumer {
                        dismissProgress()
                        JhtDialog.showError(this, it.message)
                    }
                )
        }
    }
}
