/*
 * Lets the user delete goods from the shared billing goods list, either one row at a time or all
 * checked rows at once. The adapter's selectList holds the selection, and every listener here
 * reads or changes it. Tapping a row's content toggles that row in the list, then updates the
 * row's check icon, the select-all box and the count label. Any other child click in a row asks
 * for confirmation and removes just that row. The delete button removes every selected item from
 * the shared list, sends two local broadcasts so billing pages refresh, and closes the screen.
 */
package com.tortarel.juhuotong.speed.ui.home.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.old.base.ActionConstant
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.adapter.BillingDelAdapter

class GoodsMuchDelActivity : BaseActivity() {
    private val mRecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    private val mAdapter = BillingDelAdapter()
    private val mAllCheckBox by lazy { findViewById<CheckBox>(R.id.check_all) }
    private val mSelectQtyTv by lazy { findViewById<TextView>(R.id.tv_qty_selected) }
    private val mDelBtn by lazy { findViewById<View>(R.id.btn_del) }

    companion object {
        @JvmStatic
        fun startActivity(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, GoodsMuchDelActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_much_del)
        initView()
    }

    private fun initView() {
        initTitleLayout("批量删除")
        findViewById<View>(R.id.btn_cancel).setOnClickListener {
            finish()
        }
        // Binding happens before data is set so that getViewByPosition can later find the visible
        // rows of this RecyclerView.
        mAdapter.bindToRecyclerView(mRecyclerView)
        mAdapter.setNewData(BillingDataManager.getInstance().goodsArray)
        // Only the content view toggles selection; a click on any other child view is treated as a
        // request to delete that single row.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val model = mAdapter.getItem(position)
            if (view != null && view.id == R.id.content) {
                if (mAdapter.selectList.contains(model)) {
                    mAdapter.selectList.remove(model)
                } else {
                    mAdapter.selectList.add(model)
                }
                // Only this row's check icon is redrawn, not the whole list; if the row's view is
                // not found, the lookup gives null and nothing is changed.
                mAdapter.getViewByPosition(position, R.id.iv_check)?.let { iVCheck ->
                    iVCheck.isSelected = mAdapter.selectList.contains(model)
                }
                // Select-all stays checked only while every row is selected: 3 of 3 checks it,
                // while 2 of 3 clears it.
                mAllCheckBox.isChecked = mAdapter.selectList.size == mAdapter.data.size
                mSelectQtyTv.text = "${mAdapter.selectList.size}"
            } else {
                JhtDialog.showConfirm(this, "确定删除？") {
                    mAdapter.remove(position)
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_NOTIFY_BILLING_PAGE)
                    LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_BILLING_MODIFY_QTY)
                    showToast("删除成功")
                    // The row is also dropped from selectList, so the count and select-all state
                    // match the rows that remain. With two rows both checked, deleting one leaves
                    // 1 of 1 selected, so select-all stays checked.
                    mAdapter.selectList.remove(model)
                    mSelectQtyTv.text = "${mAdapter.selectList.size}"
                    mAllCheckBox.isChecked = mAdapter.selectList.size == mAdapter.data.size
                    // 商品全部删除后关闭页面
                    if (mAdapter.data.isEmpty()) {
                        finish()
                    }
                }
            }
        }

        // By the time this runs, the box has already toggled its state, so selectList ends up
        // either empty or holding every row. notifyDataSetChanged then redraws every check icon.
        mAllCheckBox.setOnClickListener {
            mAdapter.selectList.clear()
            if (mAllCheckBox.isChecked) {
                mAdapter.selectList.addAll(mAdapter.data)
            }
            mAdapter.notifyDataSetChanged()
            mSelectQtyTv.text = "${mAdapter.selectList.size}"
        }

        mDelBtn.setOnClickListener {
            if (mAdapter.selectList.isEmpty()) {
                showToast("请至少选择一个商品")
                return@setOnClickListener
            }
            JhtDialog.showConfirm(this, "确定删除已勾选的商品信息？") {
                // Items are removed from the shared goods list by equality with the selected ones.
                // The broadcasts let billing pages reload their list and quantities.
                BillingDataManager.getInstance().goodsArray.removeAll(mAdapter.selectList)
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_NOTIFY_BILLING_PAGE)
                LocalBroadcasts.sendLocalBroadcast(ActionConstant.ACTION_BILLING_MODIFY_QTY)
                showToast("删除成功")
                finish()
            }

        }
    }
}
