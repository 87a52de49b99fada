/*
 * Dialog for entering an express tracking number for an order whose sending failed. initView reads
 * a SentResultModel.FailedMsg from the "failedMsg" argument to get the order's ioId and to show
 * its courier company. The number can be typed in or fetched with InOutApi.loadInoutDelivery,
 * which fills the edit field. Committing passes the non-empty text to the OnCommitListener with
 * the label "快递单号" and closes the dialog. The host activity must be a BaseActivity, because it is
 * cast to one for toasts and progress.
 */
package com.tortarel.juhuotong.speed.ui.home.popu

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.response.order.SentResultModel
import com.tortarel.jht.midappfeaturesmodule.netservice.inout.InOutApi
import com.tortarel.juhuotong.speed.R

/**
 * 输入快递单号的弹框
 */
class PickOrderLIdDialog : DFBase() {


    private var mGeLcIdBtn: View? = null
    private var mCancelBtn: View? = null
    private var mCommitBtn: View? = null
    private var mExpressText: TextView? = null
    private var mLcIdEdit: EditText? = null


    private var ioId: String? = null
    private var onCommitListener: OnCommitListener? = null


    override fun createView(): Int {
        return R.layout.dialog_pickorder_lcid
    }

    override fun initView(view: View) {
        mGeLcIdBtn = view.findViewById(R.id.btn_get_lcid)
        mCancelBtn = view.findViewById(R.id.btn_cancel)
        mCommitBtn = view.findViewById(R.id.btn_commit)
        mExpressText = view.findViewById(R.id.tv_express)
        mLcIdEdit = view.findViewById(R.id.ed_lcid)

        initListener()

        // The cast is non-null, so a missing "failedMsg" argument throws here.
        val failedMsg = arguments?.getSerializable("failedMsg") as SentResultModel.FailedMsg

        ioId = failedMsg.ioId
        mExpressText?.text = failedMsg.lcCompany
    }

    private fun initListener() {
        mCancelBtn?.setOnClickListener { dismiss() }
        mCommitBtn?.setOnClickListener {
            val text = mLcIdEdit?.text.toString()
            // Empty input shows a toast and keeps the dialog open.
            if (text.isNotEmpty()) {
                onCommitListener?.onCommit(text, "快递单号")
                dismiss()
            } else {
                (activity as BaseActivity).showToast("请输入或获取快递单号")
            }
        }
        mGeLcIdBtn?.setOnClickListener {
            getLId()
        }
    }

    private fun getLId() {
        // With no ioId the fetch is skipped and no progress indicator is shown.
        val ioId = this.ioId ?: return
        val baseActivity = activity as BaseActivity
        baseActivity.showProgress()
        InOutApi.loadInoutDelivery(ioId, object : OkHttpCallback<String>() {
            override fun onResponse(code: Int, resultVo: String?, id: Int) {
                baseActivity.dismissProgress()
                // The fetched number replaces whatever the user had typed.
                mLcIdEdit?.setText(resultVo)
            }

            override fun onError(
                code: Int,
                errorMessage: String?,
                id: Int,
                okHttpRequest: OkHttpRequest?
            ) {
                super.onError(code, errorMessage, id, okHttpRequest)
                // Progress is dismissed on both the success and the error path, so the indicator
                // never stays up after the request ends.
                baseActivity.dismissProgress()
                JhtDialog.showError(baseActivity, errorMessage)
            }
        })
    }

    fun getOnCommitListener(): OnCommitListener? {
        return onCommitListener
    }

    fun setOnCommitListener(onCommitListener: OnCommitListener?) {
        this.onCommitListener = onCommitListener
    }
}
