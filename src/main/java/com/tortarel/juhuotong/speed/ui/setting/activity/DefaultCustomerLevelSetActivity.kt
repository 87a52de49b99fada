/*
 * Lets the user pick one customer level as the default for newly added customers and save it. The
 * starting level comes from the "defaultLevel" intent extra and is held in the adapter's
 * defaultLevel, which every bound row compares with its own level to show or hide a check mark. A
 * row click replaces defaultLevel and redraws all rows, so only one row can be checked. Save sends
 * the current defaultLevel through CustomerApi and, on success, returns RESULT_OK and finishes.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.CustomLevelMsg
import com.tortarel.jht.midappfeaturesmodule.netservice.customer.CustomerApi
import com.tortarel.juhuotong.speed.R

/**
 * 新增客户默认等级设置页面
 */
class DefaultCustomerLevelSetActivity : BaseActivity() {

    private val defaultLevel: String? by lazy {
        intent.getStringExtra("defaultLevel")
    }
    
    private val mAdapter = LevelSetAdapter()
    
    private val mRecyclerView: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.rv)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bm_a_single_chose_model)
        initView()
        getCustomerLevels()
    }
    
    private fun initView() {
        initTitleLayout("新增客户默认等级设置")
        mAdapter.bindToRecyclerView(mRecyclerView)
        // A missing extra is stored as an empty string, which convert then compares with each
        // item's level.
        mAdapter.defaultLevel = defaultLevel ?: ""
        mAdapter.setOnItemClickListener { adapter, view, position ->
            mAdapter.defaultLevel = mAdapter.getItem(position)?.level ?: ""
            // A full refresh is used because the row that was checked before must also hide its
            // mark.
            mAdapter.notifyDataSetChanged()
        }
        setRightTextAndClick("保存") {
            showProgress()
            // The value saved is whatever defaultLevel holds at this moment, even if the user
            // never tapped a row.
            CustomerApi.saveCustomerLevel(mAdapter.defaultLevel)
                .autoDispose2MainE(this)
                .subscribe({
                    dismissProgress()
                    showToast("设置成功")
                    // RESULT_OK is set only on success; on failure an error dialog is shown and
                    // the page stays open.
                    setResult(RESULT_OK)
                    finish()
                }, {
                    dismissProgress()
                    JhtDialog.showError(this, it.message)
                })
        }
    }
    
    private fun getCustomerLevels() {
        showProgress()
        CustomerApi.getCustomerLevels()
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                // setNewData replaces the adapter's items with the loaded levels, and the rows are
                // bound against the defaultLevel set in initView.
                mAdapter.setNewData(it)
            },{
                dismissProgress()
                JhtDialog.showError(this, it.message)
            })
    }

    class LevelSetAdapter : BaseQuickAdapter<CustomLevelMsg, BaseViewHolder>(R.layout.bm_item_sigle_chose_model) {

        /**
         * This is the one selected level shared by the click handler, the save call and convert.
         */
        var defaultLevel: String = ""

        override fun convert(helper: BaseViewHolder, item: CustomLevelMsg) {
            // The label is the level followed by "级", so level 3 shows as "3级".
            helper.setText(R.id.tv, "${item.level}级")
            helper.setVisible(R.id.iv, item.level == defaultLevel)
        }
    }
}
