/*
 * Shows the log entries of one hang order, fetched through HangOrderApi. The hang id and an
 * optional order type are read from intent extras. netLog runs once on create and again on each
 * pull-to-refresh. On success it replaces the adapter's data; on error it shows the message as a
 * toast. Both outcomes stop the refresh spinner and the progress dialog.
 */
package com.tortarel.juhuotong.speed.ui.home.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.netservice.order.HangOrderApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.adapter.TransferHangAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class HangListLogActivity : BaseActivity() {

    /**
     * The extra is read on first use, and a missing extra becomes an empty string rather than
     * null.
     */
    private val mPutHangId: String by lazy {
        intent.getStringExtra("hangId") ?: ""
    }

    /**
     * When startActivity is called without a type, the stored extra is null, so this value is an
     * empty string.
     */
    private val hangOrderType: String by lazy {
        intent.getStringExtra("hangOrderType") ?: ""
    }

    private val mSrl: SmartRefreshLayout by lazy { findViewById(R.id.srl) }
    private val mRv: RecyclerView by lazy { findViewById(R.id.rv) }
    private val mAdapter = TransferHangAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_hang_list_log)
        initTitleLayout("查看日志")
        initRv()
        netLog()
    }

    private fun initRv() {
        mAdapter.showBottom = false
        mAdapter.bindToRecyclerView(mRv)
        // The empty layout is shown whenever the fetched log list has no entries.
        mAdapter.setEmptyView(R.layout.layout_empty)
        mSrl.setOnRefreshListener {
            netLog()
        }
    }

    private fun netLog() {
        showProgress()
        // Each fetch replaces the whole list through setNewData, so repeated refreshes never
        // append duplicate entries.
        HangOrderApi.getHangOrderLogs(mPutHangId, hangOrderType).autoDispose2MainE(this).subscribe({
            // Ends the pull-to-refresh spinner on success; the error handler ends it too.
            mSrl.finishRefresh()
            dismissProgress()
            mAdapter.setNewData(it)
        }) {
            mSrl.finishRefresh()
            dismissProgress()
            showToast(it.message)
        }
    }

    companion object {
        @JvmStatic
        fun startActivity(
            context: Context, hangId: String, hangOrderType: String? = null
        ) {
            val intent = Intent(context, HangListLogActivity::class.java)
            intent.putExtra("hangId", hangId)
            intent.putExtra("hangOrderType", hangOrderType)
            context.startActivity(intent)
        }
    }
}
