/*
 * Shows the privileges of the stall edition, read from the VersionModel passed in the fragment
 * arguments under "model". The privileges appear as a two-column grid, and tapping one opens
 * VersionDetail2Activity for it. The connect button opens the DFCRMLeadPool dialog. The inflated
 * root view is kept across onCreateView calls, so initView runs only once.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.midappfeaturesmodule.dialog.DFCRMLeadPool
import com.tortarel.jht.midappfeaturesmodule.model.response.admin.VersionModel
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.activity.VersionDetail2Activity
import com.tortarel.juhuotong.speed.ui.home.adapter.StallAdapter

class StallFragment : BaseFragment() {
    /**
     * 档口
     */
    private val mAdapter: StallAdapter by lazy {
        StallAdapter()
    }

    private var mVersionModel: VersionModel? = null
    private var mTipText: TextView? = null
    private var mConnectBtn: TextView? = null
    private var mRecyclerView: RecyclerView? = null
    private var mRootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The root view is inflated once and reused whenever the fragment's view is recreated, so
        // lists and listeners are not rebuilt.
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.fragment_stall, container, false)
            initView()
        } else {
            // A reused view may still be attached to its old container, and a view can have only
            // one parent. Removing it first keeps the fragment manager from failing when it
            // attaches the returned view again.
            val parent = mRootView!!.parent
            parent?.run {
                val vp = parent as ViewGroup
                vp.apply {
                    removeView(mRootView)
                }

            }
        }
        return mRootView
    }

    private fun initView() {
        // arguments!! throws if the fragment was created without arguments. A missing "model"
        // leaves mVersionModel null, and the screen then shows 0 privileges and an empty grid.
        mVersionModel = arguments!!.getParcelable("model")
        mTipText = mRootView?.findViewById(R.id.tv_tip)
        mConnectBtn = mRootView?.findViewById(R.id.btn_connect)
        // The tip counts the vip entries, so a model with 6 of them reads "档口版拥有6项特权".
        val s: Int = mVersionModel?.vip?.size ?: 0
        mTipText?.text = "档口版拥有${s}项特权"
        mRecyclerView = mRootView?.findViewById(R.id.rv_stall)
        mRecyclerView?.layoutManager = GridLayoutManager(context, 2)
        mAdapter.bindToRecyclerView(mRecyclerView)
        mAdapter.setNewData(mVersionModel?.vip)
        // Each grid cell opens the detail screen for that privilege's name. The cast to
        // BaseActivity assumes the host activity is one.
        mAdapter.setOnItemClickListener { adapter, itemView, position ->
            val vipModel = mAdapter.getItem(position)
            VersionDetail2Activity.startActivity(activity as BaseActivity, vipModel?.name, "聚货通档口版")
        }
        // The connect button is made visible here, so it shows only after initView has run.
        mConnectBtn?.visibility = View.VISIBLE
        mConnectBtn?.setOnClickListener {
            DFCRMLeadPool.showNowType(childFragmentManager, "聚货通档口版")
        }
    }
}
