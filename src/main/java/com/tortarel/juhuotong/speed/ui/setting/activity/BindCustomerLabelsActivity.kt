/*
 * Loads one user's customer labels, lets the operator choose which are bound, and saves the ids of
 * the bound ones. onCreate builds the adapter, then attaches listeners, then fetches. Every click
 * handler edits the adapter's data list in place, notifies the adapter, then calls
 * refreshAllSelect so the select-all row's selected flag matches the list. Labels with isSys true
 * are left alone by select-all and ignored when judging it, but reset clears them and a tap
 * toggles them. Without the userId extra, neither loading nor saving runs.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerLabelModel
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.setting.adapter.BindCustomerLabelsAdapter

class BindCustomerLabelsActivity : BaseActivity() {

    private var mAdapter: BindCustomerLabelsAdapter? = null
    private val mRecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    private val mSelectAllLl by lazy { findViewById<LinearLayout>(R.id.select_all_ll) }
    private val mResetTv by lazy { findViewById<TextView>(R.id.reset_tv) }
    private val mCommitBtn by lazy { findViewById<View>(R.id.btn_commit) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_customer_labels)
        initView()
        // Must run after initView: until then mAdapter is null, and the safe calls would attach no
        // item listener.
        initListener()
        getUserCustomerLabels()
    }

    private fun initView() {
        initTitleLayout("绑定客户标签")

        mAdapter = BindCustomerLabelsAdapter()
        mAdapter?.bindToRecyclerView(mRecyclerView)
    }

    private fun initListener() {
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            mAdapter?.getItem(position)?.apply {
                // The non-null assertion throws if the tapped label's isBind is null.
                isBind = !isBind!!
                mAdapter?.notifyItemChanged(position)
                refreshAllSelect()
            }
        }

        mSelectAllLl.setOnClickListener {
            mAdapter?.data?.let { list ->
                val targetSelect = !mSelectAllLl.isSelected
                for (data in list) {
                    if (data.isSys != true) {
                        data.isBind = targetSelect
                    }
                }
                mAdapter?.notifyDataSetChanged()
                refreshAllSelect()
            }
        }

        mResetTv.setOnClickListener {
            mAdapter?.data?.let { list ->
                for (data in list) {
                    // Unlike select-all, this clears system labels too.
                    data.isBind = false
                }
                mAdapter?.notifyDataSetChanged()
                refreshAllSelect()
            }
        }

        mCommitBtn.setOnClickListener {
            mAdapter?.data?.let { list ->
                val bindList = arrayListOf<String>()
                for (data in list) {
                    // Only an isBind of exactly true counts; null is treated as unbound and left
                    // out of the request.
                    if (data.isBind == true) {
                        bindList.add(data.id.toString())
                    }
                }
                saveUserCustomerLabels(bindList)
            }
        }
    }

    private fun refreshAllSelect() {
        val list = mAdapter?.data ?: return
        // Example: [system bound, A bound, B unbound] filters to [A, B] and gives false. An empty
        // filtered list makes all() true, so the row would be ticked.
        val isSelectAll = list.filter { it.isSys != true }.all { it.isBind == true }
        mSelectAllLl.isSelected = isSelectAll
    }

    private fun getUserCustomerLabels() {
        // A missing extra returns before the progress indicator is shown, so the list stays empty.
        val userId= intent.getStringExtra("userId")?:return
        showProgress()
        CustomerApi.getUserCustomerLabels(userId, 0)
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                // Replaces the list wholesale, then refreshes the select-all state to match it;
                // with no label for select-all to tick, it stays unticked.
                mAdapter?.setNewData(it)
                if (it.any { label -> label.isSys != true }) refreshAllSelect()
            }, {
                dismissProgress()
                // A null error message shows an empty toast.
                ToastUtil.getInstance().showToast(it.message?:"")
            })
    }

    private fun saveUserCustomerLabels(bindList: ArrayList<String>) {
        val userId= intent.getStringExtra("userId")?:return
        showProgress()
        CustomerApi.saveUserCustomerLabels(userId, bindList)
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                ToastUtil.getInstance().showSuccess("绑定客户标签成功，对应员工退出登录后生效。")
                // The screen closes only on success; on failure it stays open with the edits kept.
                finish()
            }, {
                dismissProgress()
                ToastUtil.getInstance().showToast(it.message?:"")
            })
    }

}
