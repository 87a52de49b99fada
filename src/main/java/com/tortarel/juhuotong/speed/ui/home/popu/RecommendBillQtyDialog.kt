/*
 * Modal quantity picker with a text field and plus/minus stepper buttons. The constructor inflates
 * the layout, sizes the dimmed window and wires the buttons. Commit passes the typed text to
 * onCommitListener only when it is a positive number. Back and outside touches do not close the
 * dialog, because cancelable is turned off.
 */
package com.tortarel.juhuotong.speed.ui.home.popu

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.juhuotong.speed.R

class RecommendBillQtyDialog(context: Context) : Dialog(context, R.style.AlertDialogStyle) {
    /**Dialog中的布局*/
    private var contentView: View? = null

    /**
     * Lazy lookup, so it is valid only after init() has called setContentView.
     */
    private val mInputEdit: EditText by lazy {
        findViewById(R.id.ed_input)
    }

    private val mContentTv: TextView by lazy {
        findViewById(R.id.tv_content)
    }

    /**
     * Assigned in init(). Its null initializer runs before the init block because it is declared
     * above it.
     */
    private var mCommitBtn: TextView? = null

    var onCommitListener: OnCommitListener? = null

    /**
     * init() must run first, because initListener looks up views in the content it sets.
     */
    init {
        init()
        initListener()
    }

    private fun init() {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_recommend_bill_qty, null)
        contentView!!.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        setContentView(contentView!!)
        setCancelable(false)

        val mWindow = window

        val wl = mWindow!!.attributes
        wl.width = LinearLayout.LayoutParams.MATCH_PARENT
        // The dim level applies only together with the FLAG_DIM_BEHIND added below.
        wl.dimAmount = 0.35f
        window!!.attributes = wl
        window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        mCommitBtn = findViewById(R.id.btn_commit)
    }

    private fun initListener() {
        findViewById<View>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }

        mCommitBtn?.setOnClickListener {
            val qty = mInputEdit.text.toString()

            // Input that StringUtil.toInt turns into zero or less is rejected with a toast, and
            // the dialog stays open.
            if (StringUtil.toInt(qty) <= 0) {
                ToastUtil.getInstance().showToast("请输入数量")
                return@setOnClickListener
            }

            // The raw text is passed on, not the parsed number.
            onCommitListener?.onCommit(qty, "")

            dismiss()
        }

        findViewById<View>(R.id.btn_del).setOnClickListener {
            // A result containing a minus sign, such as from decrementing 0, is discarded, so the
            // stepper never goes below zero.
            val value = NumberUtils.sub(mInputEdit.text.toString(), "1")
            if (value.contains("-")) {
                return@setOnClickListener
            }

            mInputEdit.setText(value)
        }

        findViewById<View>(R.id.btn_add).setOnClickListener {
            // Incrementing has no upper bound.
            val value = NumberUtils.add(mInputEdit.text.toString(), "1")
            mInputEdit.setText(value)
        }
    }

    fun setContent(content: String) {
        mContentTv.text = content
    }

    fun setCommitText(content: String) {
        mCommitBtn?.text = content
    }

    /**获得焦点时若窗口尺寸为0则重新布局*/
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val window = window
        if (hasFocus && (null != window)) {
            val decorView = window.decorView
            if (decorView.width == 0 || decorView.height == 0) {
                decorView.requestLayout()
            }
        }
    }
}
