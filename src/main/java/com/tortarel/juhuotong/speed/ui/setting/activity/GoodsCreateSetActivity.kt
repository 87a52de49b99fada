/*
 * Loads the goods required-field settings from SettingApi into a checkbox list, lets the user mark
 * fields one by one or all at once, and uploads the keys of the required ones. getData fills the
 * adapter and then syncs the select-all box, and setData posts the chosen keys and closes the
 * screen on success. Both network calls show progress and dismiss it on success and on error
 * alike.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.model.response.set.GoodsSetItemModel
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.setting.adapter.GoodsCreateAdapter

class GoodsCreateSetActivity : BaseActivity() {
    private val mAdapter = GoodsCreateAdapter()
    private val mRecyclerView: RecyclerView by lazy { findViewById(R.id.recyclerView) }
    private val mAllCheckBox: CheckBox by lazy { findViewById(R.id.check_all) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_create_set)
        initView()
        getData()
    }

    private fun initView() {
        initTitleLayout("必填字段设置")
        mAdapter.bindToRecyclerView(mRecyclerView)
        findViewById<View>(R.id.btn_commit).setOnClickListener { setData() }
        mAllCheckBox.setOnClickListener {
            // With no loaded items there is nothing to toggle, so tapping select-all retries the
            // load instead.
            if (mAdapter.data.isNullOrEmpty())
                getData()
            else {
                val check = mAllCheckBox.isChecked
                // Every item takes the box's new checked state, then the whole list is redrawn.
                mAdapter.data.forEach { it.isRequired = (check) }
                mAdapter.notifyDataSetChanged()
            }
        }
        // The toggle flips true to false and false to true, but a null isRequired becomes false;
        // the select-all box is then recomputed.
        mAdapter.setOnItemChildClickListener { _, _, position ->
            mAdapter.getItem(position)?.apply { isRequired = isRequired == false }
            setCheckAll()
        }
    }

    private fun setCheckAll() {
        // Only an explicit false unchecks select-all, so null counts as checked: [true, null]
        // gives checked, and an empty list also gives checked.
        val check = !mAdapter.data.any { it.isRequired == false }
        mAllCheckBox.isChecked = (check)
    }

    private fun getData() {
        showProgress()
        SettingApi.getItemRequiredFieldSetting().autoDispose2MainE(this).subscribe({
            dismissProgress()
            // The fetched list replaces the adapter data before select-all is synced from it.
            mAdapter.setNewData(it)
            setCheckAll()
        }, {
            dismissProgress()
            JhtDialog.showError(this, it.message)
        })
    }

    private fun setData() {
        // An empty list means the settings never loaded, so commit reloads rather than posting
        // nothing.
        if (mAdapter.data.isNullOrEmpty()) getData() else {
            val fields = arrayListOf<String>()
            mAdapter.data.forEach {
                val key = it.key
                // Only items exactly true with a non-null key are sent: a:true, b:false and a true
                // item with null key yield ["a"].
                if (it.isRequired == true && key != null) fields.add(key)
            }
            showProgress()
            SettingApi.setItemRequiredFieldSetting(fields).autoDispose2MainE(this).subscribe({
                dismissProgress()
                showToast("设置成功")
                finish()
            }, {
                dismissProgress()
                JhtDialog.showError(this, it.message)
            })
        }
    }

    companion object {
        @JvmStatic
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, GoodsCreateSetActivity::class.java))
        }
    }
}
