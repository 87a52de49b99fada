/*
 * Shows a bottom sheet that lists the shops from ShopGroupManager, lets the user pick one and
 * passes it to the commit listener, or switches to an edit mode where tapping a row saves or
 * clears the default shop through SettingApi. initView binds the adapter, preselects the row whose
 * shopId matches the "shopId" argument, then wires the listeners. The adapter's checkPosition and
 * isEditStatus are the state shared by every handler. While editing, commit is dimmed and blocked,
 * and cancel leaves edit mode before it can dismiss.
 */
package com.tortarel.juhuotong.speed.warehouse.widget

import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.response.ShopModel
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.jht.midappfeaturesmodule.utils.ShopGroupManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.warehouse.adapter.ShopListSetAdapter

class ShopDialog : DFBase() {

    private var onCommitListener: OnCommitListener? = null    // 选择店铺 监听器
    private val mAdapter = ShopListSetAdapter()
    private var mRecycleView: RecyclerView? = null
    private var mSettingBtn: TextView? = null
    private var mCommitBtn: View? = null
    private var mCancelBtn: View? = null
    /**
     * Read once on first use, falling back to an empty string when there are no arguments or no
     * "shopId" key.
     */
    private val shopId by lazy {
        arguments?.getString("shopId") ?: ""
    }

    override fun initView(view: View) {
        mRecycleView = view.findViewById(R.id.recyclerView)
        mAdapter.bindToRecyclerView(mRecycleView)
        val data = ShopGroupManager.getInstance().shopList
        // checkPosition is set before setNewData, so the first bind already shows the preselected
        // row; with no match it keeps the adapter's initial value.
        data.forEach {
            if (shopId == it.shopId) {
                mAdapter.checkPosition = data.indexOf(it)
            }
        }
        mAdapter.setNewData(data)

        mSettingBtn = view.findViewById(R.id.tv_setting)
        mCommitBtn = view.findViewById(R.id.btn_commit)
        mCancelBtn = view.findViewById(R.id.btn_cancel)
        initListener()
    }

    override fun createView(): Int = R.layout.dialog_shop_choose_set

    private fun initListener() {

        mSettingBtn?.setOnClickListener {
            // Edit mode is derived from the button label: a tap while it reads "设置" enters edit
            // mode and relabels it "完成", and the next tap leaves. Commit is faded to 0.4 and made
            // unclickable while editing.
            mAdapter.isEditStatus = mSettingBtn?.text.toString() == "设置"
            mSettingBtn?.text = if (mAdapter.isEditStatus) "完成" else "设置"
            mCommitBtn?.alpha = if (mAdapter.isEditStatus) 0.4f else 1f
            mCommitBtn?.isClickable = !mAdapter.isEditStatus
            mAdapter.notifyDataSetChanged()
        }

        mAdapter.setOnItemClickListener { _, _, position -> doItemClick(position) }

        mCancelBtn?.setOnClickListener {
            // In edit mode cancel only restores the normal state, mirroring the settings toggle; a
            // second tap dismisses.
            if (mAdapter.isEditStatus) {
                mAdapter.isEditStatus = false
                mSettingBtn?.text = "设置"
                mCommitBtn?.alpha = 1f
                mCommitBtn?.isClickable = true
                mAdapter.notifyDataSetChanged()
            } else {
                dismiss()
            }
        }

        mCommitBtn?.setOnClickListener {
            // A negative checkPosition means no row is chosen, so the dialog stays open with a
            // toast.
            if (mAdapter.checkPosition < 0) {
                ToastUtil.getInstance().showToast("请选择店铺")
                return@setOnClickListener
            }
            onCommitListener?.onCommit(mAdapter.getItem(mAdapter.checkPosition), null)
            dismiss()
        }
    }

    /**
     * In edit mode, tapping the current default (or a null item) sends "0" to clear it, and any
     * other row sends its shopId. Otherwise the selection moves: with checkPosition 2, tapping 5
     * sets it to 5 and redraws rows 5 and 2, and tapping the checked row does nothing.
     */
    private fun doItemClick(position: Int) {
        val checkPosition = mAdapter.checkPosition
        val item = mAdapter.getItem(position)
        if (mAdapter.isEditStatus) {
            val shopId = if (item!=null && item.isDefault) {
                "0"
            }else{
                item?.shopId?:"0"
            }
            saveDefaultShop(shopId, position)
        } else {
            if (position != checkPosition) {
                mAdapter.checkPosition = position
                mAdapter.notifyItemChanged(position)
                // -1 means nothing was checked before, so only the new row is redrawn.
                if (checkPosition > -1) {
                    mAdapter.notifyItemChanged(checkPosition)
                }
            }
        }

    }

    /**
     * 设置默认店铺
     */
    private fun saveDefaultShop(shopId: String, position: Int) {
        // The host activity is cast to BaseActivity and kept so both callbacks can hide its
        // progress indicator.
        val baseActivity = activity as BaseActivity
        baseActivity.showProgress()
        SettingApi.saveDefaultShop(shopId, object : OkHttpCallback<String?>() {
            override fun onResponse(code: Int, response: String?, id: Int) {
                // On success, "0" clears isDefault on every shop; any other id marks only the
                // tapped item as default and clears the rest.
                val item = mAdapter.getItem(position)
                if (shopId == "0") {
                    ToastUtil.getInstance().showToast("取消成功")
                } else {
                    ToastUtil.getInstance().showToast("设置成功")
                }

                mAdapter.data.forEach {
                    it.isDefault = if (shopId == "0") {
                        false
                    } else {
                        it == item
                    }
                }
                mAdapter.notifyDataSetChanged()
                baseActivity.dismissProgress()
            }

            override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest?) {
                // On failure the default flags stay unchanged and the server message is shown in
                // an error dialog.
                super.onError(code, errorMessage, id, okHttpRequest)
                baseActivity.dismissProgress()
                JhtDialog.showError(baseActivity, errorMessage)
            }
        })
    }

    override fun setDialogParams(window: Window) {
        super.setDialogParams(window)
        // The window is anchored to the bottom at full width with wrapped height, and the modified
        // attributes are assigned back to the window.
        val params = window.attributes
        //设置Gravity
        params.gravity = Gravity.BOTTOM
        //设置动画
        params.windowAnimations = R.style.anim_bottom_top_250
        //设置填充
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = params
    }

    /**
     * With no listener set, commit still dismisses the dialog without reporting the chosen shop.
     */
    fun setOnCommitListener(onCommitListener: OnCommitListener) {
        this.onCommitListener = onCommitListener
    }
}
