/*
 * Lists the initial-arrears log entries for the supplier whose id arrives as the supplierId intent
 * extra. onCreate sets the layout, binds the adapter and pull-to-refresh, then loads once. Each
 * refresh calls the same getData. On success getData replaces the adapter data, and on failure it
 * shows an error dialog; in both cases it stops the progress and the refresh animation. The
 * companion startActivity puts that extra on the intent.
 */
package com.tortarel.juhuotong.speed.ui.supplier

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.FundApi
import com.tortarel.juhuotong.speed.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 供应商 - 初始欠款日志列表
 */
class SupplierApLogListActivity : BaseActivity() {

    private val mSrfl by lazy { findViewById<SmartRefreshLayout>(R.id.srfl) }
    /**
     * Null if the activity is started without the extra; getData then sends no request and never
     * finishes the refresh.
     */
    private val mSupplierId by lazy { intent.getStringExtra("supplierId") }
    private val mRecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    private val mAdapter by lazy { ApLogAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_supplier_ap_logs)
        initView()
        getData()
    }

    private fun initView() {
        initTitleLayout("初始欠款日志")
        mAdapter.bindToRecyclerView(mRecyclerView)
        mSrfl.setOnRefreshListener {
            getData()
        }
        mAdapter.setEmptyView(R.layout.layout_empty)
    }

    @SuppressLint("CheckResult")
    private fun getData(){
        // Copied to a local so the null check smart-casts it.
        val id = mSupplierId
        if(id !=null){
            showProgress()
            FundApi.getBeginApLogList(id)
                .autoDispose2MainE(this)
                .subscribe({
                    dismissProgress()
                    mSrfl.finishRefresh()
                    // setNewData replaces the whole list, so a refresh does not repeat rows.
                    mAdapter.setNewData(it)
                }, {
                    JhtDialog.showError(this, it.message)
                    dismissProgress()
                    mSrfl.finishRefresh()
                })
        }
    }

    companion object{
        @JvmStatic
        fun startActivity(context: BaseActivity,supplierId:String){
            val intent = Intent(context,SupplierApLogListActivity::class.java).apply {
                putExtra("supplierId", supplierId)
            }
            context.startActivity(intent)
        }
    }
}
