/*
 * Shows a list of records fetched from AdminApi.getTaskGift, keeping only entries whose taskStatus
 * equals "生效". onCreate binds the adapter before it starts the request, so the result always has a
 * target. The progress indicator is dismissed on both success and error. An error opens a dialog
 * with the message, or an empty string when there is none.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.config.BenefitsModel
import com.tortarel.jht.midappfeaturesmodule.netservice.config.AdminApi
import com.tortarel.juhuotong.speed.R

/**
 * 功能：福利领取记录
 */
class BenefitsRecordActivity : BaseActivity() {
    private val mRecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    private var mAdapter: BenefitsAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_benefits_record)
        initView()
        getTaskGift()
    }

    private fun initView() {
        initTitleLayout("领取记录")
        mAdapter = BenefitsAdapter()
        mAdapter?.bindToRecyclerView(mRecyclerView)
    }


    private fun getTaskGift() {
        showProgress()
        AdminApi.getTaskGift().autoDispose2MainE(this).subscribe({
            dismissProgress()
            val list = arrayListOf<BenefitsModel>()
            // Filtering into a new list keeps the response order, and an empty response clears the
            // adapter.
            it!!.forEach { model ->
                if (model.taskStatus == "生效") {
                    list.add(model)
                }
            }
            mAdapter?.setNewData(list)
        }, {
            dismissProgress()
            JhtDialog.showError(this, it.message ?: "")
        })
    }

    class BenefitsAdapter : BaseQuickAdapter<BenefitsModel, BaseViewHolder>(R.layout.item_benefits_record) {
        override fun convert(helper: BaseViewHolder?, item: BenefitsModel?) {
            helper?.setText(R.id.tv_date, item?.giftDate)
            // For example, giftDays 30 shows "档口版30天".
            helper?.setText(R.id.tv_content, "档口版${item?.giftDays}天")
        }

    }

}
