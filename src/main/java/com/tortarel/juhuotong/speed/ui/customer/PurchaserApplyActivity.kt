/*
 * Shows the pending purchaser requests in a pull-to-refresh list, one card per request with
 * company name, mobile, message and date. getData reads the requests from the server with progress
 * shown and replaces the whole list. It runs on create, on each pull, and after an agreed request
 * comes back with RESULT_OK. A tap on a row's agree button hands that request to
 * AddCustomerActivity.
 */
package com.tortarel.juhuotong.speed.ui.customer

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.PurchaserApplyModel
import com.tortarel.jht.midappfeaturesmodule.netservice.miniprogram.MiniProgramApi
import com.tortarel.juhuotong.speed.R

/**
 * 采购商审核: the purchasers' pending requests to work with this company. Agreeing opens
 * AddCustomerActivity with the request, which saves the new customer and confirms it.
 */
class PurchaserApplyActivity : BaseActivity() {

    private val mSrfl by lazy { findViewById<SmartRefreshLayout>(R.id.srfl) }
    private val mRecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    /**
     * Built lazily on first use in onCreate; only the agree button is registered for child clicks,
     * so the child-click listener fires for it alone.
     */
    private val mAdapter by lazy {
        object : BaseQuickAdapter<PurchaserApplyModel, BaseViewHolder>(R.layout.appm_item_purchaser_apply) {
            override fun convert(helper: BaseViewHolder, item: PurchaserApplyModel) {
                helper.setText(R.id.name_tv, item.purchaser_co_name)
                helper.setText(R.id.mobile_tv, item.mobile)
                helper.setText(R.id.msg_tv, item.apply_msg)
                helper.setText(R.id.date_tv, item.apply_date)
                helper.addOnClickListener(R.id.agree_tv)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_purchaser_apply)
        initTitleLayout("采购商审核")
        mAdapter.bindToRecyclerView(mRecyclerView)
        // An empty answer from the server shows the shared empty layout instead of rows.
        mAdapter.setEmptyView(R.layout.layout_empty)
        mAdapter.setOnItemChildClickListener { _, _, position ->
            val item = mAdapter.getItem(position) ?: return@setOnItemChildClickListener
            AddCustomerActivity.startActivityForResult(this, item)
        }
        mSrfl.setOnRefreshListener { getData() }
        getData()
    }

    private fun getData() {
        showProgress()
        // Both branches end the progress and the refresh animation, so a failed pull does not
        // leave the spinner running; an error shows its message in a dialog and keeps the old
        // rows.
        MiniProgramApi.getWaitConfirmApplys()
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                mSrfl.finishRefresh()
                mAdapter.setNewData(it)
            }, {
                dismissProgress()
                mSrfl.finishRefresh()
                JhtDialog.showError(this, it.message)
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An agreed request leaves the pending list, so it is read again.
        if (requestCode == AddCustomerActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            getData()
        }
    }
}
