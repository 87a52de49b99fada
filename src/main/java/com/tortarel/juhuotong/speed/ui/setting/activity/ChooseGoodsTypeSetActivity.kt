/*
 * Sets whether order goods selection works by "IID" or by "SKU", plus a switch for showing
 * customer SKU codes that is visible only in SKU mode. getData loads the server setting, selects
 * the matching button, records it in mSavedType and pushes it to UserConfigManager. Each change of
 * button or switch saves immediately through setData. On success, setData updates the local
 * config, overwrites two goods sync settings and starts a goods download. On failure, it rolls the
 * buttons back to mSavedType.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.utils.com.SlideSwitch
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.model.OderSelectSkuConfigModel
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.GoodsDbHelper
import com.tortarel.juhuotong.speed.widget.SettingItemView

class ChooseGoodsTypeSetActivity : BaseActivity() {
    private val mKuanBtn by lazy { findViewById<View>(R.id.btn_kuan) }
    private val mSkuBtn by lazy { findViewById<View>(R.id.btn_sku) }

    private val mShowCustomerSkuIdView by lazy { findViewById<SettingItemView>(R.id.item_show_customer_sku_id) }

    /**
     * This is the last type confirmed by the server, used to undo the buttons after a failed save.
     * It is null until getData or setData succeeds.
     */
    private var mSavedType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_goods_type_set)
        initView()
        getData()
    }

    private fun initView() {
        initTitleLayout("选款模式设置")
        mKuanBtn.setOnClickListener {
            // Clicking the button that is already selected sends no request.
            if (!mKuanBtn.isSelected) {
                mSkuBtn.isSelected = false
                mKuanBtn.isSelected = true
                setData("IID")
            }
        }
        mSkuBtn.setOnClickListener {
            if (!mSkuBtn.isSelected) {
                mSkuBtn.isSelected = true
                mKuanBtn.isSelected = false
                setData("SKU")
            }
        }
        mShowCustomerSkuIdView.setCheckListener(object : SlideSwitch.SlideSwitchListener {
            override fun open(slideView: SlideSwitch?) {
                // Both directions of the switch resave the current mode. setData reads the new
                // switch state itself.
                setData(if (mKuanBtn.isSelected) "IID" else "SKU")
            }

            override fun close(slideView: SlideSwitch?) {
                setData(if (mKuanBtn.isSelected) "IID" else "SKU")
            }
        })
    }

    private fun getData() {
        showProgress()
        SettingApi.getOpenOrderSelectSkuType().autoDispose2MainE(this).subscribe({
            dismissProgress()
            // A skuType other than "SKU" or "IID" leaves both buttons unselected.
            mSkuBtn.isSelected = it.skuType == "SKU"
            mKuanBtn.isSelected = it.skuType == "IID"
            mSavedType = it.skuType
            mShowCustomerSkuIdView.setCheck(it.showCusSkuCode == true)
            mShowCustomerSkuIdView.visibility = if (mSkuBtn.isSelected) View.VISIBLE else View.GONE
            // RESULT_OK is set as soon as loading succeeds, so the caller gets it even when
            // nothing is changed.
            setResult(Activity.RESULT_OK)
            // A null skuType is stored locally as "IID".
            UserConfigManager.updateOrderSelectSkuType(it.skuType ?: "IID")

        }, {
            dismissProgress()
            JhtDialog.showError(this, it.message)
        })

    }

    private fun setData(type: String) {
        // Visibility is updated before the request, so the customer SKU switch disappears at once
        // when IID is chosen.
        mShowCustomerSkuIdView.visibility = if (mSkuBtn.isSelected) View.VISIBLE else View.GONE
        val model = OderSelectSkuConfigModel(
            type,
            showCusSkuCode = mShowCustomerSkuIdView.getCheck() && mSkuBtn.isSelected
        )
        showProgress()
        SettingApi.setOpenOrderSelectSkuType(model).autoDispose2MainE(this).subscribe({
            dismissProgress()
            UserConfigManager.updateOrderSelectSkuType(type)
            mSavedType = type
            // Both goods sync settings are overwritten before downloadSelfGoods is started.
            JustSP.getInstance().addJustSetting("goods_begin_date", "")
            JustSP.getInstance().addJustSetting("goods_last_update_date", "")
            GoodsDbHelper().downloadSelfGoods(this, null)
        }, {
            dismissProgress()
            // Rollback only happens when the requested type differs from the saved one. A failed
            // switch-only save leaves the switch as the user toggled it.
            if (mSavedType != type) {
                mKuanBtn.isSelected = mSavedType == "IID"
                mSkuBtn.isSelected = mSavedType == "SKU"
                mShowCustomerSkuIdView.visibility = if (mSkuBtn.isSelected) View.VISIBLE else View.GONE
            }
            JhtDialog.showError(this, it.message)
        })
    }
}
