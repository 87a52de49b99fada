/*
 * Lets the user pick one product code rule type from a server list and save it. `onCreate` builds
 * the adapter in `initView` before `getRule` loads data with `ItemApi`, so `setNewData` has a
 * target. Taps keep a single selection. Save sends the selected item with
 * `ItemApi.saveSkuIdRuleType`.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.juhuotong.speed.R
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.model.response.SkuIdRoleModel
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi
import com.tortarel.juhuotong.speed.ui.setting.adapter.SkuIdRoleAdapter

class SkuRoleBaseSettingActivity : BaseActivity() {
    private var mAdapter: SkuIdRoleAdapter? = null
    private val mRecyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }

    //region onCreate
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sku_role_base_setting)
        initView()
        getRule()
    }

    //endregion
    private fun initView() {
        initTitleLayout("商品编码规则")
        mAdapter = SkuIdRoleAdapter()
        mAdapter!!.bindToRecyclerView(mRecyclerView)

        mAdapter?.setOnItemClickListener { _, _, position ->
            val list = mAdapter?.data
            // Bounds check on the adapter's data. A null list counts as size 0.
            if (position > -1 && position < (list?.size ?: 0)) {
                val item = list?.get(position)
                // Only an unselected item reacts, and tapping the selected one does nothing. The
                // toggle sets the tapped item to true and clears the adapter's `selectedModel` if
                // it is a different item. Then the whole list is redrawn.
                if (item?.selected == false) {
                    item.selected = !(item.selected ?: false)
                    if (mAdapter?.selectedModel != item) {
                        mAdapter?.selectedModel?.selected = false
                    }
                    mAdapter?.notifyDataSetChanged()
                }
            }
        }

        setRightTextAndClick("保存") {
             saveRule()
        }
    }

    //region 自定义函数
    fun onItemClick(v: View) {
        // Opens `SkuRoleSettingActivity`. The view argument is not read.
        startActivity(Intent(this, SkuRoleSettingActivity::class.java))
    }

    private fun getRule(){
        showProgress()
        ItemApi.getSkuIdRuleType().autoDispose2MainE(this).subscribe({
            dismissProgress()
            mAdapter?.setNewData(it)
        },{
            dismissProgress()
            JhtDialog.showError(this@SkuRoleBaseSettingActivity,it.message)
        })
    }

    /**
     * Returns the last item in list order whose `selected` is true. If none is selected, a new
     * default `SkuIdRoleModel` is sent.
     */
    private fun getRequestModel():SkuIdRoleModel{
        var m = SkuIdRoleModel()
        mAdapter?.data?.forEach{
            if(it?.selected==true){
                m  = it
            }
        }
        return m
    }

    private fun saveRule(){
        showProgress()
        // On success only a toast is shown and the screen stays open. On failure an error dialog
        // shows the message.
        ItemApi.saveSkuIdRuleType(getRequestModel()).autoDispose2MainE(this).subscribe({
            dismissProgress()
            showToast("保存成功")
        },{
            dismissProgress()
            JhtDialog.showError(this,it.message)
        })
    }
    //endregion
}
