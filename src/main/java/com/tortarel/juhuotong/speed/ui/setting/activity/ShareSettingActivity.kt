/*
 * Shows the share-content settings that match the title passed in the intent, lets the user toggle
 * each item, and saves the edited model back through the same family of setting endpoints.
 * netShareSetting fetches the model, marks the item keyed "showSupplierName" as the special
 * supplier-name row, and on the main thread stores it in mModel and refills mShowList. The adapter
 * binds rows from mShowList, which holds the same item objects as mModel.items, so switch and
 * radio changes write straight into the model that setShareSetting later sends. The QR-code row
 * opens a second screen for result, and onActivityResult stores its answer in mModel.qrCodeObj.
 * mModel stays null until the first load succeeds: a save then does nothing, and tapping the
 * QR-code row starts the load again.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.JustErp.lib.utils.com.SlideSwitch
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.CommonUtils
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.myedittext.clean.CleanEditText
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.basemodule.widget.rv.w.MultiTypeSupport
import com.tortarel.jht.midappfeaturesmodule.model.response.config.OrderShareContentSettingItemModel
import com.tortarel.jht.midappfeaturesmodule.model.response.config.OrderShareContentSettingModel
import com.tortarel.jht.midappfeaturesmodule.model.response.config.OrderShareContentSettingQrModel
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.jht.midappfeaturesmodule.utils.ToastMaxLengthFilter
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.setting.enums.ShareSettingType
import com.tortarel.juhuotong.speed.widget.SettingItemView

class ShareSettingActivity : BaseActivity() {

    /**
     * The title both labels the page and picks shareType, so the title given to startActivity
     * decides which endpoints are called; a missing extra becomes an empty title.
     */
    private val pageTitle by lazy { intent.getStringExtra("title") ?: "" }
    private val shareType by lazy { ShareSettingType.fromTitle(pageTitle) }
    private val mRightTv by lazy { findViewById<TextView>(R.id.right_title_text_view) }
    private val mRv by lazy { findViewById<RecyclerView>(R.id.rv) }
    private val mQrCodeSetSiv by lazy { findViewById<SettingItemView>(R.id.qr_code_set_siv) }

    /**
     * Null until a load succeeds; onActivityResult, setShareSetting and the QR-code row all check
     * it before acting.
     */
    private var mModel: OrderShareContentSettingModel? = null
    /**
     * Passed to the adapter once in onCreate and refilled in place, so the adapter keeps pointing
     * at this same list across reloads.
     */
    private val mShowList = arrayListOf<OrderShareContentSettingItemModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_setting)
        initTitleLayout(pageTitle)
        mRightTv.text = "保存"
        mRightTv.preventMultipoint(this).subscribe {
            setShareSetting()
        }
        // The QR-code screen is opened with mModel's current qrCodeObj, and its answer arrives in
        // onActivityResult.
        mQrCodeSetSiv.preventMultipoint(this).subscribe {
            //二维码设置
            if (mModel == null) {
                netShareSetting()
            } else {
                ShareQrCodeSetActivity.startActivityForResult(this, mModel?.qrCodeObj)
            }
        }
        // localType 1 is set only by netShareSetting's mapping step for the supplier-name item; 0,
        // null or any other value gets the plain switch layout.
        val multiTypeSupport = object : MultiTypeSupport<OrderShareContentSettingItemModel> {
            override fun getLayoutId(item: OrderShareContentSettingItemModel?, position: Int): Int {
                return when (item?.localType) {
                    0 -> R.layout.appm_item_order_share_setting
                    1 -> R.layout.appm_item_order_share_setting_supplier_name
                    else -> R.layout.appm_item_order_share_setting
                }
            }
        }
        mRv.adapter = object : BaseRecyclerViewAdapter<OrderShareContentSettingItemModel>(multiTypeSupport, mShowList) {
            override fun convert(holder: BaseViewHolder, t: OrderShareContentSettingItemModel, position: Int) {
                when (t.localType) {
                    0 -> {
                        val siv = holder.getView<SettingItemView>(R.id.siv)
                        siv.setTip(t.tip)
                        siv.setItemText(t.name)
                        // A null value shows as off.
                        siv.setCheck(t.value ?: false)
                        // The listener writes the new state into the item object itself, so
                        // nothing else has to be updated before saving.
                        siv.setCheckListener(object : SlideSwitch.SlideSwitchListener {
                            override fun open(slideView: SlideSwitch?) {
                                t.value = true
                            }

                            override fun close(slideView: SlideSwitch?) {
                                t.value = false
                            }
                        })
                    }
                    1 -> {
                        // One switch value drives both the switch and whether the supplier-name
                        // options block is shown.
                        val isCheck = t.value ?: false
                        val supplierNameLl = holder.getView<LinearLayout>(R.id.supplier_name_ll)
                        val supplierNameRb = holder.getView<RadioButton>(R.id.supplier_name_rb)
                        val supplierShopRb = holder.getView<RadioButton>(R.id.supplier_shop_rb)
                        val supplierAliasRb = holder.getView<RadioButton>(R.id.supplier_alias_rb)
                        val supplierAliasEt = holder.getView<CleanEditText>(R.id.supplier_alias_et)
                        if (isCheck) {
                            supplierNameLl.setNewVisibility(View.VISIBLE)
                        } else {
                            supplierNameLl.setNewVisibility(View.GONE)
                        }
                        // Radio state comes from the item's localHm "supplierNameType"; a missing
                        // or unknown type leaves the buttons unchanged.
                        setSupplierRb(t, supplierNameRb, supplierShopRb, supplierAliasRb)
                        // The alias text is restored from localHm on every bind, falling back to
                        // empty.
                        val supplierAlias = t.localHm?.get("supplierAlias") ?: ""
                        supplierAliasEt.setText(supplierAlias)
                        val siv = holder.getView<SettingItemView>(R.id.siv)
                        siv.setItemText(t.name)
                        siv.setCheck(isCheck)
                        siv.setCheckListener(object : SlideSwitch.SlideSwitchListener {
                            override fun open(slideView: SlideSwitch?) {
                                t.value = true
                                supplierNameLl.setNewVisibility(View.VISIBLE)
                            }

                            override fun close(slideView: SlideSwitch?) {
                                t.value = false
                                supplierNameLl.setNewVisibility(View.GONE)
                                // The options block is hidden when the switch turns off, so the
                                // keyboard for the alias field is closed along with it.
                                CommonUtils.closeKeyboard(this@ShareSettingActivity, supplierAliasEt)
                            }
                        })
                        // Each radio, on becoming checked, records its type through
                        // setSupplierType with the alias already in localHm, then re-reads localHm
                        // through setSupplierRb so the three buttons match what the item holds.
                        supplierNameRb.setOnCheckedChangeListener { _, isChecked ->
                            if (isChecked) {
                                CommonUtils.closeKeyboard(this@ShareSettingActivity, supplierAliasEt)
                                mModel?.setSupplierType("ERP", t, t.localHm?.get("supplierAlias") ?: "")
                                setSupplierRb(t, supplierNameRb, supplierShopRb, supplierAliasRb)
                            }
                        }
                        supplierShopRb.setOnCheckedChangeListener { _, isChecked ->
                            if (isChecked) {
                                CommonUtils.closeKeyboard(this@ShareSettingActivity, supplierAliasEt)
                                mModel?.setSupplierType("SHOP", t, t.localHm?.get("supplierAlias") ?: "")
                                setSupplierRb(t, supplierNameRb, supplierShopRb, supplierAliasRb)
                            }
                        }
                        supplierAliasRb.setOnCheckedChangeListener { _, isChecked ->
                            if (isChecked) {
                                mModel?.setSupplierType("ALIAS", t, t.localHm?.get("supplierAlias") ?: "")
                                setSupplierRb(t, supplierNameRb, supplierShopRb, supplierAliasRb)
                            }
                        }
                        // Focusing the alias field selects the ALIAS option, so starting to type
                        // also picks that choice.
                        supplierAliasEt.onFocusChangeListener = android.view.View.OnFocusChangeListener { v, hasFocus ->
                            if (hasFocus) {
                                mModel?.setSupplierType("ALIAS", t, t.localHm?.get("supplierAlias") ?: "")
                                setSupplierRb(t, supplierNameRb, supplierShopRb, supplierAliasRb)
                            }
                        }
                        //输入限制
                        supplierAliasEt.filters = arrayOf(ToastMaxLengthFilter("供应商别名", 10))
                        supplierAliasEt.addTextChangedListener(object : TextWatcher {
                            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                            }

                            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                            }

                            // Every edit typed in the field is written straight into the model as an
                            // ALIAS choice, so the text typed here is what setShareSetting checks and
                            // saves (a rebind's setText, with no focus, leaves the choice as it is).
                            override fun afterTextChanged(s: Editable?) {
                                if (supplierAliasEt.hasFocus()) mModel?.setSupplierType("ALIAS", t, supplierAliasEt.text.toString())
                            }

                        })
                    }
                }
            }

            // Applies the stored type to the three buttons so exactly one is checked, e.g. "SHOP"
            // checks only supplierShopRb; an empty or unknown type changes none of them.
            private fun setSupplierRb(t: OrderShareContentSettingItemModel, supplierNameRb: RadioButton, supplierShopRb: RadioButton, supplierAliasRb: RadioButton) {
                val supplierNameType = t.localHm?.get("supplierNameType") ?: ""
                when (supplierNameType) {
                    "ERP" -> {
                        supplierNameRb.isChecked = true
                        supplierShopRb.isChecked = false
                        supplierAliasRb.isChecked = false
                    }
                    "SHOP" -> {
                        supplierNameRb.isChecked = false
                        supplierShopRb.isChecked = true
                        supplierAliasRb.isChecked = false
                    }
                    "ALIAS" -> {
                        supplierNameRb.isChecked = false
                        supplierShopRb.isChecked = false
                        supplierAliasRb.isChecked = true
                    }
                }
            }
        }
        // The first load runs after the adapter is attached, so the success handler's
        // notifyDataSetChanged has an adapter to refresh.
        netShareSetting()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result leaves the QR-code setting as it was.
        if (resultCode != RESULT_OK) return
        // The result is applied only if a model is loaded; an extra that is not an
        // OrderShareContentSettingQrModel turns into null through the safe cast and clears
        // qrCodeObj.
        if (data != null && data.hasExtra("qrModel") && mModel != null) {
            val qrModel = data.getParcelableExtra<Parcelable>("qrModel") as? OrderShareContentSettingQrModel
            mModel?.qrCodeObj = qrModel
        }
    }

    private fun netShareSetting() {
        showProgress()
        // Each listed shareType has its own fetch endpoint; any other type, including one from an
        // unknown title, uses the generic getShareSetting.
        val maybe = when (shareType) {
            ShareSettingType.HANG_ORDER -> SettingApi.getHangOrderShareSetting()
            ShareSettingType.BOOK_ORDER -> SettingApi.getFairOrderShareSetting()
            ShareSettingType.PRODUCT -> SettingApi.getProductShareSetting()
            ShareSettingType.USER_DEFAULT_SET -> SettingApi.getNewUserDefaultSetting()
            else -> SettingApi.getShareSetting()
        }.map {
            // The items are prepared in the background mapping step; the list the adapter shows is
            // refilled only in the success handler on the main thread.
            (it.items ?: arrayListOf()).forEach { i ->
                if (i.key == "showSupplierName") {
                    //只针对展示供应商名字处理
                    i.localType = 1
                    // Seeds the row with the model's stored supplierNameType and supplierAlias,
                    // which the binder then reads back from the item's localHm.
                    it.setSupplierType(it.supplierNameType, i, it.supplierAlias)
                }
            }
            it
        }
        maybe.autoDispose2MainE(this).subscribe({
            dismissProgress()
            mModel = it
            mShowList.clear()
            // A null items list leaves the screen empty rather than failing.
            mShowList.addAll(it.items ?: arrayListOf())
            mRv.adapter?.notifyDataSetChanged()
        }, {
            dismissProgress()
            // On failure the error message is shown in a dialog and mModel keeps its earlier
            // value, which is null on a first load.
            DFIosStyleHint.showIKnow(supportFragmentManager, it.message)
        })
    }

    private fun setShareSetting() {
        val model = mModel ?: return
        // Example: type "ALIAS" with an alias of null or "" shows a toast and sends nothing; with
        // alias "ab" the save goes ahead.
        if (model.supplierNameType == "ALIAS" && model.supplierAlias.isNullOrEmpty()) {
            showToast("请输入供应商别名")
            return
        }
        showProgress()
        // The copy sent to the server has qrCodeObj set to null, while mModel itself keeps the
        // QR-code object.
        val copy = model.copy(qrCodeObj = null)
        // The save endpoint is chosen the same way as the fetch endpoint in netShareSetting, with
        // the generic setShareSetting for any unlisted type.
        val maybe = when (shareType) {
            ShareSettingType.HANG_ORDER -> SettingApi.setHangOrderShareSetting(copy)
            ShareSettingType.BOOK_ORDER -> SettingApi.setBookOrderShareSetting(copy)
            ShareSettingType.PRODUCT -> SettingApi.setProductShareSetting(copy)
            ShareSettingType.USER_DEFAULT_SET -> SettingApi.saveNewUserDefaultSetting(copy)
            else -> SettingApi.setShareSetting(copy)
        }
        maybe.autoDispose2MainE(this).subscribe({
            dismissProgress()
            showToast("设置成功")
            // The screen closes only after a successful save; on failure it stays open with the
            // edits still in mModel.
            finish()
        }, {
            dismissProgress()
            DFIosStyleHint.showIKnow(supportFragmentManager, it.message)
        })

    }

    companion object {
        @JvmStatic
        fun startActivity(context: Context?, title: String) {
            // A null context is ignored without starting anything; the title is the only extra and
            // sets both the page label and the endpoint choice.
            context ?: return
            val intent = Intent(context, ShareSettingActivity::class.java)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }
}
