/*
 * Lets the user decide whether sales orders in one shipping status, passed in as the "orderStatus"
 * extra, may be modified or voided, and which employees are allowed to do it. startActivity
 * launches the screen for a result. onCreate builds the views, wires the listeners, and then loads
 * the current setting. getData fills the switch and the employee list. The switch shows or hides
 * that list, and tapping a row flips its selection. The save action sends the switch state and the
 * selected employees, then returns RESULT_OK and finishes. Every label comes from getTip, chosen
 * by orderStatus.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.JustErp.lib.utils.com.SlideSwitch
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.mine.adapter.UserChooseAdapter
import com.tortarel.juhuotong.speed.widget.SettingItemView

open class CancelOrderLimitActivity :BaseActivity(){
    companion object {
        @JvmStatic
        fun startActivity(activity: BaseActivity, orderStatus: String) {
            val it = Intent(activity, CancelOrderLimitActivity::class.java)
            it.putExtra("orderStatus",orderStatus)
            // Request code 111. The caller gets RESULT_OK only after setData's request succeeds.
            activity.startActivityForResultAni(it,111)
        }
    }
    /**
     * A missing extra becomes an empty status. getTip then yields no text for any index, and that
     * status is still sent to both API calls.
     */
    private val orderStatus by lazy { intent.getStringExtra("orderStatus") ?:"" }
    private val mSlideView by lazy { findViewById<SettingItemView>(R.id.slideView)}
    private val mContentLayout by lazy { findViewById<View>(R.id.layout_users)}
    private val mRecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView)}
    private val mContentTipText by lazy { findViewById<TextView>(R.id.tv_content_tip)}
    private val mUserTipText by lazy { findViewById<TextView>(R.id.tv_user_tip)}
    private val mSaveText by lazy { findViewById<TextView>(R.id.right_text_view)}

    /**
     * The adapter's data list is the only source for both the displayed rows and the save payload.
     */
    private val mAdapter = UserChooseAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancel_order_limit)
        initView()
        initListener()
        // getData runs last because its success handler calls setNewData on the adapter that
        // initView binds to the RecyclerView.
        getData()
    }

    private fun initView() {
        initTitleLayout(getTip())
        mAdapter.bindToRecyclerView(mRecyclerView)
        mAdapter.setFooterView(layoutInflater.inflate(R.layout.footer_room, null))
        mSlideView.setItemText(getTip())
        mContentTipText.text = getTip(1)
        mUserTipText.text = getTip(2)
        mSaveText.text = "保存"
    }

    /**
     * Index 0 is the title and switch label, 1 the explanatory note, and 2 the employee-list
     * heading. An unmatched status or index falls through to the final return. For example,
     * getTip(2) with the second status returns that status's employee heading.
     */
    private fun getTip(index :Int = 0): String {
        when(orderStatus){
            "部分发货"->{
                when(index){
                    0->{
                        return "部分货销售单允许修改/作废"
                    }
                    1->{
                        return "关闭后，部分发货的订单不允许修改和作废；开启后，部分发货的订单修改仅支持调整未发货部分/删除不发货商品等操作"
                    }
                    2->{
                        return "以下勾选员工允许部分发货销售单修改/作废"
                    }
                }
            }
            "发货中"->{
                when(index){
                    0->{
                        return "发货中销售单允许修改/作废"
                    }
                    1->{
                        return "关闭后，发货中销售单如需修改/作废，需前往「PC订单页」操作转正常或「App出库单列表」取消配货"
                    }
                    2->{
                        return "以下勾选员工允许发货中销售单修改/作废"
                    }
                }
            }
            "已发货"->{
                when(index){
                    0->{
                        return "已发货销售单允许修改/作废"
                    }
                    1->{
                        return "关闭后，已发货销售单如需修改/作废，请到「单据详情-操作明细-发货明细」的发货详情中「作废」发货单"
                    }
                    2->{
                        return "以下勾选员工允许已发货销售单修改/作废"
                    }
                }
            }
        }
        return ""
    }

    private fun initListener(){
        // Opening or closing the switch only changes visibility. Selections made while the list is
        // hidden are kept and are still sent on save.
        mSlideView.setCheckListener(object :SlideSwitch.SlideSwitchListener{
            override fun open(slideView: SlideSwitch) {
                mContentLayout.visibility = View.VISIBLE

            }
            override fun close(slideView: SlideSwitch) {
                mContentLayout.visibility = View.GONE
            }
        })
        mSaveText.setOnClickListener {
            setData()
        }
        mAdapter.setOnItemClickListener { adapter, view, i ->
            if(i>-1&&i<mAdapter.data.size){
                mAdapter.getItem(i)?.let { it.isSelected = !it.isSelected }
                // Only the tapped row is redrawn to show its flipped isSelected.
                mAdapter.notifyItemChanged(i)
            }
        }
    }

    private fun getData(){
        showProgress()
        SettingApi.getCanEditSentOrderUsers(orderStatus).autoDispose2MainE(this).subscribe({
            dismissProgress()
            // A null isOpen counts as closed.
            mSlideView.setCheck(it.isOpen==true)
            // Visibility is set from the switch state read back, so the employee list matches the
            // loaded setting.
            mContentLayout.visibility = if(mSlideView.getCheck()) View.VISIBLE else View.GONE
            mAdapter.setNewData(it.localUsers)

        },{
            dismissProgress()
            // On failure the screen keeps its empty defaults and stays open.
            JhtDialog.showError(this,it.message)
        })
    }


    private fun setData(){
        val data = mAdapter.data
        // The comparison with true also excludes rows whose isSelected is null. associate builds
        // an id to name map, and a repeated id keeps the last name. With three rows and two of
        // them selected, the map has two entries.
        val list = data.filter { it.isSelected==true }.associate {
            it.id to it.name
        }
        showProgress()
        // The employee map is sent even when the switch is off.
        SettingApi.setCanEditSentOrder(orderStatus,mSlideView.getCheck(),list ,object :
            OkHttpCallback<String?>() {
            // The response body is ignored, so any call to onResponse is treated as a successful
            // save.
            override fun onResponse(code: Int, response: String?, id: Int) {
                dismissProgress()
                showToast("设置成功")
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest?) {
                // The base error handling runs first, then the progress indicator is dismissed and
                // the error dialog is shown.
                super.onError(code, errorMessage, id, okHttpRequest)
                dismissProgress()
                JhtDialog.showError(this@CancelOrderLimitActivity,errorMessage)
            }
        })


    }
}
