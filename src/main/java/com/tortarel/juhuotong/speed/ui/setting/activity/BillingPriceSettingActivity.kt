/*
 * Loads the sale-price control setting from SettingApi and lets the user edit and save it. The
 * setting has an on/off switch, a price mode picked from a bubble popup, and a list of users whose
 * selection flags are toggled by tapping rows. onCreate calls initView, initListener and getData
 * in that order. getData's map step fills mPriceTypeList and mSelectTypeModel before the
 * subscriber updates the views. setData sends the switch state, the selected user ids and
 * mSelectTypeModel, then returns RESULT_OK and closes.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.JustErp.lib.utils.com.SlideSwitch
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble.BubblePopup
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble.BubblePopupModelCallback
import com.tortarel.jht.midappfeaturesmodule.model.model.BubblePopupModel
import com.tortarel.jht.midappfeaturesmodule.model.model.KeyValueModel
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.mine.adapter.UserChooseAdapter
import com.tortarel.juhuotong.speed.widget.SettingItemView

class BillingPriceSettingActivity : BaseActivity() {

    /**
     * Each view is looked up on first access, so none of these may be touched before
     * setContentView runs in onCreate.
     */
    private val mSlideView by lazy { findViewById<SettingItemView>(R.id.slideView) }
    private val mContentLayout by lazy { findViewById<View>(R.id.layout_users) }
    private val mRecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    private val mSaveText by lazy { findViewById<TextView>(R.id.right_text_view) }
    private val mPriceTypeLl by lazy { findViewById<LinearLayout>(R.id.price_type_ll) }
    private val mPriceTypeTv by lazy { findViewById<TextView>(R.id.price_type_tv) }

    /**
     * The price mode that gets saved. It stays null until getData succeeds or the user picks from
     * the popup, and it is sent as null otherwise.
     */
    private var mSelectTypeModel: KeyValueModel? = null
    /**
     * Only getData's map step fills this list. While it is empty, showPriceTypePop reloads the
     * data instead of opening the popup.
     */
    private val mPriceTypeList: ArrayList<KeyValueModel> = arrayListOf()
    private val mAdapter = UserChooseAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billing_price_setting)

        initView()
        initListener()
        getData()
    }

    private fun initView() {
        initTitleLayout("开单销售价格管控")
        mAdapter.bindToRecyclerView(mRecyclerView)
        mAdapter.setFooterView(layoutInflater.inflate(R.layout.footer_room, null))
        mSaveText.text = "保存"
    }

    private fun initListener() {
        mPriceTypeLl.preventMultipoint(this).subscribe {
            showPriceTypePop()
        }
        // The switch only shows or hides the user list. setData still sends every selected user,
        // even while the switch is off.
        mSlideView.setCheckListener(object : SlideSwitch.SlideSwitchListener {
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
        mAdapter.setOnItemClickListener { _, _, position ->
            if (position > -1 && position < mAdapter.data.size) {
                // The flag is flipped on the item itself. setData later reads these flags to build
                // the id list.
                mAdapter.getItem(position)?.let { it.isSelected = !it.isSelected }
                mAdapter.notifyItemChanged(position)
            }
        }
    }

    private fun showPriceTypePop() {
        // With no modes loaded, this starts a reload and returns, so the user must tap again once
        // the data arrives.
        if (mPriceTypeList.isEmpty()) {
            getData()
            return
        }
        val list = kotlin.collections.ArrayList<BubblePopupModel>()
        mPriceTypeList.forEach { model ->
            list.add(BubblePopupModel(id = if ("cost_price" == model.key) "${model.value}(默认)" else model.value ?: "", data = model))
        }
        val popView = BubblePopup.createCustomView(this, list).setItemClick(object : BubblePopupModelCallback() {
            override fun click(t: BubblePopupModel) {
                // If data is not a KeyValueModel, as? leaves the selection null.
                mSelectTypeModel = t.data as? KeyValueModel
                mPriceTypeTv.text = mSelectTypeModel?.value
            }
        })
        popView.showAs(mPriceTypeLl, 2, 3, 0, 0)
    }

    private fun getData() {
        showProgress()
        SettingApi.salePriceCtrlAndUsers
            .map {
                mPriceTypeList.clear()
                mPriceTypeList.addAll(it.canSetPriceModes ?: arrayListOf())
                // Prefers the instance from canSetPriceModes with the same key as priceMode. If
                // nothing matches, or the list is empty, it falls back to priceMode itself, which
                // may be null.
                mSelectTypeModel = mPriceTypeList.firstOrNull { pr -> pr.key == it.priceMode?.key } ?: it.priceMode
                it
            }
            .autoDispose2MainE(this)
            .subscribe(
                {
                    dismissProgress()
                    mPriceTypeTv.text = mSelectTypeModel?.value
                    // A null enabled is treated as off. Visibility is then set straight from the
                    // switch's check value.
                    mSlideView.check = it.enabled ?: false
                    mContentLayout.visibility = if (mSlideView.check) View.VISIBLE else View.GONE
                    mAdapter.setNewData(it.userModels)
                },
                {
                    dismissProgress()
                    JhtDialog.showError(this, it.message)
                }
            )
    }

    private fun setData() {
        // Holds the ids of the selected items, in adapter order.
        val roles = arrayListOf<String>()
        for (item in mAdapter.data) {
            if (item.isSelected) {
                roles.add(item.id)
            }
        }

        showProgress()
        // All three values are sent no matter what state the switch is in.
        SettingApi.saveSalePriceCtrl(enabled = mSlideView.check, userIds = roles, priceTypeModel = mSelectTypeModel, callback = object :
            OkHttpCallback<String?>() {

            override fun onResponse(code: Int, response: String?, id: Int) {
                dismissProgress()
                showToast("设置成功")
                // The caller started this screen with request code 111 and receives RESULT_OK only
                // on success. An error keeps the screen open.
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest?) {
                super.onError(code, errorMessage, id, okHttpRequest)
                dismissProgress()
                JhtDialog.showError(this@BillingPriceSettingActivity, errorMessage)
            }
        })
    }

    companion object {
        @JvmStatic
        fun startActivity(activity: BaseActivity) {
            activity.startActivityForResultAni(Intent(activity, BillingPriceSettingActivity::class.java), 111)
        }
    }
}
