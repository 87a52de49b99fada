/*
 * Loads the purchase WeChat message settings and splits them into one customer-message item and a
 * list of other items. The customer item drives a master switch, and the others appear as tickable
 * rows. The switch and row taps change the loaded models in place, and the content area is shown
 * only while the customer item's value is true. Saving gathers every model into one key-to-boolean
 * map and sends it back, finishing with RESULT_OK on success.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.JustErp.lib.utils.com.SlideSwitch
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.model.response.set.PurchaseWXMsgItemModel
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.widget.SettingItemView

class CustomerMsgNotificationSettingActivity : BaseActivity() {

    private val mSaveBtn by lazy { findViewById<TextView>(R.id.right_title_text_view) }
    private val mCustomerMsgSettingsSiv by lazy { findViewById<SettingItemView>(R.id.customer_msg_settings_siv) }
    private val mContentLl by lazy { findViewById<LinearLayout>(R.id.content_ll) }
    private val mRv by lazy { findViewById<RecyclerView>(R.id.rv) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_customer_msg_notification_setting)
        initTitleLayout("客户消息通知设置")
        mSaveBtn.text = "保存"
        mSaveBtn.preventMultipoint(this).subscribe {
            netSave()
        }
        // The adapter wraps mShowList by reference. initData therefore only clears and refills
        // that list and then notifies the adapter, rather than replacing the adapter.
        initEvent()
        initRv()
        initData()
    }

    private fun initData() {
        showProgress()
        // Inside map, any item whose customerMsg() is true is stored in mCustomerSetModel, and
        // when several match the last one wins. Every other item goes into the returned list. A
        // null response fails the !! and reaches the error callback.
        SettingApi.getPurchaseWxMsgSettings().map {
            val list = arrayListOf<PurchaseWXMsgItemModel>()
            it!!.itemSettings?.forEach { bean ->
                if (bean.customerMsg()) {
                    mCustomerSetModel = bean
                } else {
                    list.add(bean)
                }
            }
            list
        }.autoDispose2MainE(this).subscribe({
            dismissProgress()
            mShowList.clear()
            mShowList.addAll(it)
            // A null value counts as off, for the switch here and for the content area in
            // refreshContentUi.
            mCustomerMsgSettingsSiv.isCheck = mCustomerSetModel?.value == true
            refreshContentUi()
            mRv.adapter?.notifyDataSetChanged()
        }, {
            dismissProgress()
            DFIosStyleHint.showIKnow(supportFragmentManager, it.message)
        })
    }

    private var mCustomerSetModel: PurchaseWXMsgItemModel? = null
    private fun refreshContentUi() {
        // If no customer item was loaded, a toast asks for a refresh and the visibility stays
        // unchanged.
        if (mCustomerSetModel == null) {
            showToast("请刷新当前界面重试！")
            return
        }
        // INVISIBLE hides the rows but keeps their layout space.
        mContentLl.setNewVisibility(if (mCustomerSetModel?.value == true) View.VISIBLE else View.INVISIBLE)
    }

    private val mShowList: ArrayList<PurchaseWXMsgItemModel> = arrayListOf()
    private fun initRv() {
        mRv.adapter = object : BaseRecyclerViewAdapter<PurchaseWXMsgItemModel>(
            R.layout.appm_item_customer_msg_notification_setting,
            mShowList
        ) {

            // A tap flips t.value on the shared model, with null treated as false so the first tap
            // gives true. It updates the tick directly without rebinding. Changes are sent only
            // when netSave runs.
            override fun convert(holder: BaseViewHolder, t: PurchaseWXMsgItemModel, position: Int) {
                holder.apply {
                    (getView(R.id.name_tv) as TextView).text = t.name
                    (getView(R.id.des_tv) as TextView).let {
                        it.setNewVisibility(if (t.des.isNullOrEmpty()) View.GONE else View.VISIBLE)
                        it.text = t.des
                    }
                    val gouIv = getView(R.id.gou_iv) as ImageView
                    gouIv.isSelected = t.value == true
                    itemView.setOnClickListener {
                        val next = !(t.value ?: false)
                        t.value = next
                        gouIv.isSelected = next
                    }
                }
            }
        }
    }

    private fun initEvent() {
        // When no customer item was loaded, the ?. assignments do nothing and refreshContentUi
        // shows the refresh toast.
        mCustomerMsgSettingsSiv.setCheckListener(object : SlideSwitch.SlideSwitchListener {
            override fun open(slideView: SlideSwitch?) {
                mCustomerSetModel?.value = true
                refreshContentUi()
            }

            override fun close(slideView: SlideSwitch?) {
                mCustomerSetModel?.value = false
                refreshContentUi()
            }

        })
    }

    private fun netSave() {
        if (mCustomerSetModel == null) {
            showToast("请刷新当前界面重试！")
            return
        }
        // The LinkedHashMap keeps the customer key first and then the list order. Null keys become
        // "" and null values become false. A repeated key keeps its first position but takes the
        // later value. For example, customer key a=true and a list item b=null give {a=true,
        // b=false}.
        val map = linkedMapOf<String, Boolean?>(
            Pair(
                mCustomerSetModel!!.key ?: "",
                mCustomerSetModel!!.value ?: false
            )
        )
        mShowList.forEach {
            map[it.key ?: ""] = it.value ?: false
        }
        // On success the screen finishes with RESULT_OK. On error it stays open and shows the
        // message in a dialog.
        SettingApi.savePurchaseWxMsgSettings(map).autoDispose2MainE(this).subscribe({
            dismissProgress()
            ToastUtil.getInstance().showSuccess("保存成功")
            setResult(Activity.RESULT_OK)
            finish()
        }, {
            dismissProgress()
            DFIosStyleHint.showIKnow(supportFragmentManager, it.message)
        })
    }

    companion object {
        /**
         * Passed to startActivityForResult so the caller can recognise this screen's result.
         */
        const val REQUEST_CODE = 10039
        @JvmStatic
        fun startActivityForResult(activity: BaseActivity) {
            activity.startActivityForResult(
                Intent(
                    activity,
                    CustomerMsgNotificationSettingActivity::class.java
                ), REQUEST_CODE
            )
        }
    }

}
