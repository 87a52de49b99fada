/*
 * Shows a bottom dialog that lists the contact log entries for the id passed as "cusId", and lets
 * the user add a new message or delete an entry. initView binds the views, wires the listeners and
 * then loads the list. Saving, deleting and loading each call ProductPromotionApi and show a
 * loading dialog around the call. Their success handlers update the shared adapter or report
 * through callBack, and their error handlers show the error message. curId and mAdapter are the
 * state these steps share.
 */
package com.tortarel.juhuotong.speed.ui.home.popu

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ProductPromotionApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.adapter.NoteAdapter

/**
 * 添加备注
 */
class AddNoteDialog : DFBase() {
    private var mMsgEdit: EditText? = null
    private var mCommitBtn: View? = null
    private var mCancelBtn: View? = null
    private var mCloseBtn: View? = null
    private var mQtyTv: TextView? = null
    private var mScrollView: ScrollView? = null
    private var mRecyclerView: RecyclerView? = null
    private val mAdapter = NoteAdapter()
    /**
     * Read from the "cusId" argument in initView; when it is null, the requests send an empty
     * string instead.
     */
    private var curId: String? = null
    /**
     * Told the result after a change: 1 after a message is added, or the number of entries left
     * after a delete.
     */
    var callBack: OnCommitListener? = null


    override fun createView(): Int {
        return R.layout.dialog_add_note
    }

    override fun initView(view: View) {
        curId = arguments?.getString("cusId")
        mCommitBtn = view.findViewById(R.id.btn_commit)
        mCancelBtn = view.findViewById(R.id.btn_cancel)
        mCloseBtn = view.findViewById(R.id.iv_close)
        mMsgEdit = view.findViewById(R.id.ed_msg)
        mQtyTv = view.findViewById(R.id.tv_qty)
        mScrollView = view.findViewById(R.id.scrollView)
        mRecyclerView = view.findViewById(R.id.recyclerView)
        mAdapter.bindToRecyclerView(mRecyclerView)
        mAdapter.setEmptyView(R.layout.layout_empty)
        initListener()
        // The list is fetched at the end of initView, so it is loaded again each time the dialog's
        // view is created.
        getLogs()
    }

    override fun setDialogParams(window: Window) {
        super.setDialogParams(window)
        window.apply {
            super.setDialogParams(window)
            // Docks the window at the bottom, at full width, with its height set by the content.
            val wl = attributes//获得窗口参数
            wl.gravity = Gravity.BOTTOM//底部
            wl.windowAnimations = R.style.anim_bottom_top_250
            wl.width = WindowManager.LayoutParams.MATCH_PARENT//宽度
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT//高度
            attributes = wl
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // ADJUST_PAN moves the window instead of resizing it when the keyboard opens, and
            // ALWAYS_VISIBLE asks for the keyboard when the window gets focus. The transparent
            // background lets the layout's own background show.
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE) //键盘问题
            setBackgroundDrawableResource(R.color.transparent)
        }
    }

    private fun initListener() {
        // Styles the counter before any typing, so it already has its styled form while the field
        // is empty.
        StringUtil.setSignedTxtSpan(mQtyTv, 0, Color.parseColor("#86909C"), 0, "/200")

        mMsgEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Rebuilds the counter from the full text length, so 12 characters give "12/200".
                // The 200 here is only display text, and this code does not cut input that goes
                // past it.
                mQtyTv?.text = "${mMsgEdit?.text.toString().length}/200"
                // Applied again because setting new text replaces the earlier styled text.
                StringUtil.setSignedTxtSpan(mQtyTv, 0, Color.parseColor("#86909C"), 0, "/200")
            }

        })

        mCloseBtn?.setOnClickListener {
            dismiss()
        }

        mCancelBtn?.setOnClickListener {
            dismiss()
        }

        mCommitBtn?.setOnClickListener {
            saveProductOrderNote()
        }

        // A click on a child view of any row asks for confirmation, then deletes the row at the
        // position captured when it was clicked.
        mAdapter.setOnItemChildClickListener { _, _, position ->
            JhtDialog.showConfirm(activity, "确认删除？") {
                delProductOrderNote(position)
            }
        }
    }

    private fun saveProductOrderNote() {
        val msg = mMsgEdit?.text.toString()
        // Only an empty string is rejected, so a message of spaces alone is still sent.
        if (msg.isEmpty()) {
            ToastUtil.getInstance().showToast("请输入留言")
            return
        }
        DialogJst.startLoading(ActivityUtils.getCurrentActivity())
        activity?.let {
            ProductPromotionApi.saveCusContactLog(curId ?: "", msg)
                .autoDispose2MainE(it)
                .subscribe({
                    DialogJst.stopLoading()
                    ToastUtil.getInstance().showToast("添加成功")
                    // Reports 1 with an empty message, then closes; the new entry is not added to
                    // the local list.
                    callBack?.onCommit(1, "")
                    dismiss()
                }, {
                    DialogJst.stopLoading()
                    JhtDialog.showError(activity, it?.message)
                })
        }
    }

    private fun delProductOrderNote(position: Int) {
        DialogJst.startLoading(ActivityUtils.getCurrentActivity())
        // Takes the server id of the clicked row; if there is no item at that position, an empty
        // id is sent.
        val id = mAdapter.getItem(position)?.id ?: ""
        activity?.let {
            ProductPromotionApi.deleteCusContactLog(id)
                .autoDispose2MainE(it)
                .subscribe({
                    DialogJst.stopLoading()
                    ToastUtil.getInstance().showToast("删除成功")
                    // Removes the row locally before reporting. For example, with 3 entries,
                    // deleting one calls onCommit(2, "") and then closes the dialog.
                    mAdapter.remove(position)
                    callBack?.onCommit(mAdapter.data.size, "")
                    dismiss()
                }, {
                    DialogJst.stopLoading()
                    JhtDialog.showError(activity, it?.message)
                })
        }
    }

    private fun getLogs() {
        DialogJst.startLoading(ActivityUtils.getCurrentActivity())
        activity?.let {
            ProductPromotionApi.getCusContactLogs(curId ?: "")
                .autoDispose2MainE(it)
                .subscribe({
                    DialogJst.stopLoading()
                    // Replaces the whole list; an empty result leaves the layout_empty view
                    // showing.
                    mAdapter.setNewData(it)
                }, {
                    DialogJst.stopLoading()
                    JhtDialog.showError(activity, it?.message)
                })
        }
    }
}
