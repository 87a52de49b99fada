/*
 * Shows the privileges of the advanced edition from the VersionModel stored under "model" in the
 * arguments. It inflates the same fragment_stall layout as the stall screen. vipBlock entries and
 * vip entries are merged into one list of GroupItem, with vipBlock entries tagged type 0 and vip
 * entries type 1. They are laid out on a four-column grid where type 0 cells span two columns.
 * Only type 0 cells open VersionDetail2Activity, and the book button opens the DFCRMLeadPool
 * dialog. The root view is cached and detached from any previous parent, the same way as in
 * StallFragment.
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
import com.tortarel.jht.basemodule.model.GroupItem
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.midappfeaturesmodule.dialog.DFCRMLeadPool
import com.tortarel.jht.midappfeaturesmodule.model.response.admin.VersionModel
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.activity.VersionDetail2Activity
import com.tortarel.juhuotong.speed.ui.home.adapter.SuperAdapter

class SuperFragment : BaseFragment() {
    /**
     * 高阶版
     */
    private val mAdapter: SuperAdapter by lazy {
        SuperAdapter()
    }

    private var mVersionModel: VersionModel? = null
    private var mTipText: TextView? = null
    private var mBookBtn: TextView? = null
    private var mRecyclerView: RecyclerView? = null
    private var mRootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.fragment_stall, container, false)
            initView()
        } else {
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
        mVersionModel = arguments!!.getParcelable("model")
        mTipText = mRootView?.findViewById(R.id.tv_tip)
        mBookBtn = mRootView?.findViewById(R.id.btn_book)
        // The tip adds both lists, so 2 vipBlock entries and 5 vip entries read "高阶版拥有7项特权". A
        // missing list counts as 0.
        val vipBlockCount: Int = mVersionModel?.vipBlock?.size ?: 0
        val vipCount: Int = mVersionModel?.vip?.size ?: 0
        mTipText?.text = "高阶版拥有${vipBlockCount + vipCount}项特权"
        mRecyclerView = mRootView?.findViewById(R.id.rv_stall)
        // Four columns let type 1 cells sit four to a row while type 0 cells, spanning 2, sit two
        // to a row.
        mRecyclerView?.layoutManager = GridLayoutManager(context, 4)
        mAdapter.bindToRecyclerView(mRecyclerView)
        mAdapter.setSpanSizeLookup(
            BaseQuickAdapter.SpanSizeLookup { gridLayoutManager, position ->
                val item: GroupItem? = mAdapter.getItem(position)
                // A null item or any type other than 0 gets span 1.
                if (item?.getItemType() == 0) {
                    2
                } else 1
            })
        // All vipBlock entries come first and all vip entries follow, so the wide cells always sit
        // above the narrow ones.
        val list = mutableListOf<GroupItem>()

        mVersionModel?.vipBlock?.forEach {
            val item = GroupItem()
            item.setType(0)
            item.data = it
            list.add(item)
        }
        mVersionModel?.vip?.forEach {
            val item = GroupItem()
            item.setType(1)
            item.data = it
            list.add(item)
        }
        mAdapter.setNewData(list)
        mAdapter.setOnItemClickListener { adapter, itemView, position ->
            val groupItem: GroupItem? = mAdapter.getItem(position)
            // Only type 0 cells react to clicks. Their data is cast to VersionModel.VipModel,
            // which assumes the vipBlock entries are of that type. Taps on vip cells do nothing.
            if (groupItem?.getItemType() == 0) {
                val vipModel = groupItem.getData() as VersionModel.VipModel
                VersionDetail2Activity.startActivity(activity as BaseActivity, vipModel.name, "高阶版")
            }

        }
        // The book button is shown and wired here, while the connect button used by the stall
        // screen is not touched.
        mBookBtn?.visibility = View.VISIBLE
        mBookBtn?.setOnClickListener {
            DFCRMLeadPool.showNowType(childFragmentManager, "高阶版")
        }

    }
}
