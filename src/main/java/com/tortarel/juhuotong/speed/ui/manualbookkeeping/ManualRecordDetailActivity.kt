/*
 * Shows one manual bookkeeping fee record, loaded by the "feeId" extra, and lets the user move it
 * between statuses or open it for editing. onCreate sets the layout and title, then geOrderDetail
 * fetches the record through FeeApi.getFee. bindData fills the text fields and shows only the
 * status label and button group that match statusName. Bottom buttons reach onItemClick by their
 * tag. Each status change is confirmed in a dialog, sent with modifyFeeStatus, then followed by a
 * reload and RESULT_OK for the caller.
 */
package com.tortarel.juhuotong.speed.ui.manualbookkeeping

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.model.response.fee.FeeResponseModel
import com.tortarel.jht.midappfeaturesmodule.netservice.fee.FeeApi
import com.tortarel.juhuotong.speed.R

//手工记账
class ManualRecordDetailActivity : BaseActivity() {

    /**
     * Last record returned by getFee, null until the first load succeeds; editing and bindData
     * skip their work while it is null.
     */
    private var mOrderModel: FeeResponseModel? = null

    /**
     * DRP操作按钮所在父布局
     */
    private val mCratingBtnsLayout: View by lazy { findViewById(R.id.layout_btns_creting) }
    /**
     * Only one of these button groups is visible at a time, chosen by statusName in bindData.
     */
    private val mQuerenBtnsLayout: View by lazy { findViewById(R.id.layout_btns_quering) }
    private val mConfirmedBtnsLayout: View by lazy { findViewById(R.id.layout_btns_confirmed) }

    /**
     * Value Control
     */
    private val mDateText: TextView by lazy { findViewById(R.id.tv_date) }//时间
    private val mSubjectText: TextView by lazy { findViewById(R.id.tv_type) }//科目
    private val mObjectTitleText: TextView by lazy { findViewById(R.id.tv_object_title) }//往来单位title
    private val mObjectNameText: TextView by lazy { findViewById(R.id.tv_object_name) }//往来单位
    private val mSummaryText: TextView by lazy { findViewById(R.id.tv_summary) }//摘要
    private val mAmountText: TextView by lazy { findViewById(R.id.tv_amount) }//金额

    /**
     * 状态信息
     */
    private val mCreatingText: TextView by lazy { findViewById(R.id.tv_crating) }//草拟
    private val mWaitConfirmText: TextView by lazy { findViewById(R.id.tv_wait_confirm) }//待确认
    private val mConfirmedText: TextView by lazy { findViewById(R.id.tv_confirmed) }//已审核
    private val mCancelledText: TextView by lazy { findViewById(R.id.tv_cancelled) }//已作废

    /**
     * Read once from the launching intent; when it is missing, geOrderDetail starts the progress
     * indicator but never loads anything.
     */
    private val feeId: String? by lazy { intent.getStringExtra("feeId") }
    private val feeType: String? by lazy { intent.getStringExtra("feeType") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manual_record_detail)
        initView()
        geOrderDetail()
    }

    private fun initView() {
        initTitleLayout(feeType ?: "单据详情")
        // Placeholder date from DateUtil with offset 0, overwritten by feeDate once bindData runs.
        mDateText.text = DateUtil.getNextDay(DateUtil.YMDHMS, 0)
    }

    /**
     * 底部按钮触发事件
     */
    fun onItemClick(v: View) {
        // Each bottom button's tag must be one of these Strings; any other String tag does
        // nothing.
        when (v.tag as String) {
            "审核确认" -> {//审核确定
                showConfirmModifyStatus("确定要对该单据做审核操作吗？", "Approved")
            }

            "取消审核" -> {//取消审核
                // Sends "Confirmed", the same status as "确认", so an approved record returns to the
                // confirmed state.
                showConfirmModifyStatus("确定要对该单据 取消审核操作吗？", "Confirmed")
            }

            "作废" -> {//作废
                // Voiding shows the same confirmation dialog as the other status changes.
                showConfirmModifyStatus("确定要对该单据做作废操作吗？", "Removed")
            }

            "编辑" -> {
                mOrderModel ?: return
                // 多科目 再点开后弹窗提示，多科目名称请到【PC端-手工 应收/应付单】修改
                val feeItems = mOrderModel?.feeItems?.size ?: 0
                // A record with two fee items only gets this tip and stays read-only here; a
                // record with zero or one item opens the editor.
                if (feeItems > 1) {
                    JhtDialog.showTip(
                        this,
                        "多科目名称请到【PC端-手工 应收/应付单】修改"
                    )
                    return
                }
                DoManualRecordActivity.startActivity(this, mOrderModel!!)
            }

            "取消确认" -> {//取消确认
                showConfirmModifyStatus("取消确认？", "Creating")
            }

            "确认" -> {//确认
                showConfirmModifyStatus("确定要对该单据做确认操作吗？", "Confirmed")
            }
        }
    }

    private fun showConfirmModifyStatus(content: String, status: String) {
        // modifyFeeStatus runs only if the user accepts the dialog.
        JhtDialog.showConfirm(this, content) {
            modifyFeeStatus(status)
        }
    }

    private fun modifyFeeStatus(status: String) {
        showProgress()
        val feeId = mOrderModel?.feeId ?: return
        // Progress is not dismissed on success; geOrderDetail shows it again and dismisses it once
        // the reload finishes.
        FeeApi.modifyFeeStatus(feeId, status)
            .autoDispose2MainE(this)
            .subscribe({
                geOrderDetail()
                // Tells the activity that launched this one that the record's status changed.
                setResult(Activity.RESULT_OK)
            }, {
                dismissProgress()
                JhtDialog.showError(this, it.message)
            })
    }

    /**
     * 获取订单详情
     */
    private fun geOrderDetail() {
        showProgress()
        val feeId = feeId ?: return
        FeeApi.getFee(feeId)
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                // Stored before bindData, because bindData reads every value from mOrderModel.
                mOrderModel = it
                bindData()
            }, {
                dismissProgress()
                JhtDialog.showError(this, it.message)
            })
    }

    private fun bindData() {
        mOrderModel?.run {
            mAmountText.text = amount//金额
            mSummaryText.text = summary//摘要
            // The subject text is replaced only when the record has items; null item names become
            // empty strings before being joined with "、\n".
            if (feeItems?.size ?: 0 > 0) {
                val list = arrayListOf<String>()
                feeItems?.forEach {
                    list.add(it.faName ?: "")
                }
                val strCategory = StringUtil.listToString(list, "、\n")
                mSubjectText.text = strCategory
            }
            mDateText.text = feeDate//时间
            mObjectTitleText.text = drpType//往来单位title
            // drpType decides which name field fills the counterpart row; any other value leaves
            // the previous name text in place.
            when (drpType) {
                //DRP往来单位品类(客户 供应商 店铺) 获取对应名称
                "客户" -> mObjectNameText.text = drpName
                "供应商" -> mObjectNameText.text = supplierName
                "店铺" -> mObjectNameText.text = shopName
            }

            // Each label checks for one statusName, so at most one label shows; an unrecognised
            // status hides all four.
            mCreatingText.visibility = if (mOrderModel?.statusName == "草拟") View.VISIBLE else View.GONE
            mWaitConfirmText.visibility = if (mOrderModel?.statusName == "已确认") View.VISIBLE else View.GONE
            mConfirmedText.visibility = if (mOrderModel?.statusName == "已审核") View.VISIBLE else View.GONE
            mCancelledText.visibility = if (mOrderModel?.statusName == "已作废") View.VISIBLE else View.GONE

            mCratingBtnsLayout.visibility = if (mOrderModel?.statusName == "草拟") View.VISIBLE else View.GONE
            mQuerenBtnsLayout.visibility = if (mOrderModel?.statusName == "已确认") View.VISIBLE else View.GONE
            // Approved records show their buttons only for the two fee types accepted by
            // isCanCancelApproved.
            mConfirmedBtnsLayout.visibility = if (mOrderModel?.statusName == "已审核" && isCanCancelApproved()) View.VISIBLE else View.GONE
        }
    }

    //只有应收单或应付单 才可以进入取消审核
    fun isCanCancelApproved(): Boolean {
        // Returns false for any other feeType, including null, or when no record is loaded.
        if (mOrderModel?.feeType == "应收单") return true
        return mOrderModel?.feeType == "应付单"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK result reloads the record, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            geOrderDetail()
        }
    }

    companion object {
        @JvmStatic
        fun startActivity(activity: AppCompatActivity, feeId: String, feeType: String?) {
            // Launched with request code 999, so the caller receives RESULT_OK after any
            // successful status change made here.
            activity.startActivityForResult(
                Intent(activity, ManualRecordDetailActivity::class.java).apply {
                    putExtra("feeId", feeId)
                    putExtra("feeType", feeType)
                }, 999
            )
        }
    }

}
