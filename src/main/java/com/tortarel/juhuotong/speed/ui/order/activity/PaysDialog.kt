/*
 * Lets the user mark payment records of the current order for voiding, in a bottom sheet that
 * cannot be swiped away. bindData loads a copy of the records into CancelPayAdapter. Tapping a row
 * toggles its isDel flag unless that record may not be voided. Commit passes the whole adapter
 * list to onCommitListener with the tag 作废支付单. When at least one row is marked, the user confirms
 * first.
 */
package com.tortarel.juhuotong.speed.ui.order.activity

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.request.OrderPayTypeModel
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.order.adapter.CancelPayAdapter

class PaysDialog(context: Context) : BottomSheetDialog(context, R.style.BottomSheetDialogStyle) {

    /**
     * 父容器
     */
    private var parentContent: ViewGroup? = null

    private var mAdapter: CancelPayAdapter? = null
    private var mRecyclerView: RecyclerView? = null
    private var mBackBtn: TextView? = null//关闭按钮
    private var mCommitBtn: TextView? = null
    /**
     * Gets the full adapter list with each row's isDel flag, not just the marked rows.
     */
    var onCommitListener: OnCommitListener? = null


    /**
     * Views must be found after setContentView, and the later init steps use the fields that
     * initView sets.
     */
    init {
        setContentView(R.layout.dialog_pays)
        initView()
        initDialog()
        initListener()
    }

    private fun initView() {
        parentContent = findViewById(R.id.design_bottom_sheet)
        mBackBtn = findViewById(R.id.btn_back)
        mCommitBtn = findViewById(R.id.btn_commit)
        mCommitBtn?.visibility =
                if (BillingDataManager.getInstance().isSkusSort) View.GONE else View.VISIBLE
        mRecyclerView = findViewById(R.id.recyclerView)
        mAdapter = CancelPayAdapter().apply { bindToRecyclerView(mRecyclerView) }
        mAdapter?.setFooterView(layoutInflater.inflate(R.layout.footer_room, null))
    }

    /**
     * 初始化底部弹窗
     */
    private fun initDialog() {
        //禁止下滑隐藏弹窗
        parentContent?.post { behavior.setHideable(false) }
        // Runs on each show: the full measured height as peek height opens the sheet fully
        // expanded.
        setOnShowListener {
            val bottomSheet = parentContent!!.parent as CoordinatorLayout
            val behavior = BottomSheetBehavior.from(parentContent!!)
            behavior.peekHeight = parentContent!!.height
            (bottomSheet.parent).requestLayout()
        }
    }

    private fun initListener() {
        findViewById<View>(R.id.iv_close)?.setOnClickListener {
            dismiss()
        }
        // Back only closes the sheet; nothing is sent to the listener.
        mBackBtn?.setOnClickListener {
            dismiss()
        }
        mCommitBtn?.setOnClickListener {
            // Holds the first marked row; the loop stops there, since one mark is enough to choose
            // the confirm path.
            var isDel: OrderPayTypeModel? = null
            mAdapter?.data?.run {
                for (model in this) {
                    if (model.isDel) {
                        isDel = model
                        break
                    }
                }
            }
            // With nothing marked the list is passed on and the sheet closes at once; with any
            // mark the listener runs only from the confirm dialog's callback.
            if (isDel == null) {
                onCommitListener?.onCommit(mAdapter?.data, "作废支付单")
                dismiss()
            } else {
                JhtDialog.showConfirm(activity(), "确认作废所选支付单？") {
                    onCommitListener?.onCommit(mAdapter?.data, "作废支付单")
                    dismiss()
                }
            }
        }
        // A tap flips the row's isDel mark and then redraws only that row.
        mAdapter?.setOnItemClickListener { _, _, position ->
            val bean = mAdapter?.getItem(position)
            //预订单不允许作废金额已分摊的支付记录
            if (isBookOrder() && bean?.canDelete.equals("false", true)) {
                // In a book order, a row whose canDelete is "false" in any letter case has already
                // been allocated, so the tap is refused before toggling.
                ToastUtil.getInstance().showToast("已分摊的金额不允许作废")
                return@setOnItemClickListener
            }
            //不允许作废销退抵冲支付单
            if (bean?.payment == "销退抵冲") {
                // Sales-return offset payments are refused for every order type.
                ToastUtil.getInstance().showToast("销退抵冲支付单不允许作废")
                return@setOnItemClickListener
            }
            if (bean != null) {
                bean.isDel = !bean.isDel
            }
            mAdapter?.notifyItemChanged(position)
        }
    }

    fun bindData(list: ArrayList<OrderPayTypeModel>) {
        // The JSON round trip builds new OrderPayTypeModel objects, so toggling isDel leaves the
        // caller's list unchanged; commit hands back this copy.
        val newAdapterData = JSON.parseArray(JSON.toJSONString(list), OrderPayTypeModel::class.java)
        mAdapter?.setNewData(newAdapterData)
    }


    // 找到对应的activity
    private fun scanForActivity(cont: Context?): Activity? {
        if (cont == null)
            return null
        // Follows baseContext through wrappers until an Activity is found, or returns null.
        return if (cont is Activity)
            cont
        else if (cont is ContextWrapper)
            scanForActivity(cont.baseContext)
        else
            null
    }

    private fun activity(): BaseActivity {
        // Needs a BaseActivity behind the context for the confirm dialog, or this cast throws.
        return scanForActivity(context) as BaseActivity
    }

    /**
     * 是否是预订单
     */
    private fun isBookOrder (): Boolean{
        // Reads the shared BillingDataManager on each call, so it always reflects the bill now
        // open.
        return BillingDataManager.getInstance().orderType == OrderType.BOOK_ORDER
    }
}
