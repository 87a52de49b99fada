/*
 * Settings screen for purchase orders with three switches: merge purchase orders, split purchase
 * orders, and copying the order remark to the purchase. On create, the listeners are attached
 * first. Then two server reads are zipped: their combined result sets
 * UserConfigManager.createPurchaseType and the remark switch, and refreshUi reads the merge and
 * split flags back from UserConfigManager. Merge and split are kept mutually exclusive: each
 * toggle sends a single CreatePurchaseTypeEnum, which is ALL_OFF, MERGE or SPLIT. If that request
 * fails, every switch changed in the step is flipped back.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.content.Intent
import android.os.Bundle

import com.tortarel.JustErp.lib.utils.com.SlideSwitch
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.other2Main
import com.tortarel.jht.midappfeaturesmodule.constant.CreatePurchaseTypeEnum
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.widget.SettingItemView

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.functions.BiFunction

/**
 * 采购报单设置
 */
class PurchaseOrderSetActivity : BaseActivity() {
    private val mPurchaseOrderSiv:SettingItemView by lazy {
        findViewById(R.id.purchase_order_siv)
    }

    private val mOrderSplitPurchaseSiv:SettingItemView by lazy {
        findViewById(R.id.order_split_purchase_siv)
    }

    private val mOrderPurchaseWithRemark:SettingItemView by lazy {
        findViewById(R.id.order_purchase_with_remark)
    }

    /**
     * 是否点击 切换/关闭 开关
     */
    private var mIsChangeSwitchStatus = false

    companion object{

        /**
         * 采购合并报单，跳转进入
         * @param activity
         */
        @JvmStatic
        fun startActivityForResult(activity: BaseActivity){
            val intent = Intent(activity, PurchaseOrderSetActivity::class.java)
            // Launched with request code 10 so that the calling activity can match the result in
            // its onActivityResult.
            activity.startActivityForResult(intent,10)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_purchase_order_set)
        initTitleLayout("采购报单")

        // The listeners are registered before initData starts the asynchronous load that later
        // sets the switches.
        initEvent()
        initData()
    }

    private fun initEvent() {
        mPurchaseOrderSiv.setCheckListener(object : SlideSwitch.SlideSwitchListener{
            override fun open(p0: SlideSwitch?) {
                saveCreatePurchase(mPurchaseOrderSiv)
            }

            override fun close(p0: SlideSwitch?) {
                saveCreatePurchase(mPurchaseOrderSiv)
            }

        })

        mOrderSplitPurchaseSiv.setCheckListener(object : SlideSwitch.SlideSwitchListener{
            override fun open(p0: SlideSwitch?) {
                saveCreatePurchase(mOrderSplitPurchaseSiv)
            }

            override fun close(p0: SlideSwitch?) {
                saveCreatePurchase(mOrderSplitPurchaseSiv)

            }
        })
        mOrderPurchaseWithRemark.setCheckListener(object : SlideSwitch.SlideSwitchListener{
            override fun open(p0: SlideSwitch?) {
                setFairOrderRemarkToPurchase()
            }

            override fun close(p0: SlideSwitch?) {
                setFairOrderRemarkToPurchase()
            }
        })
    }


    private fun initData() {
        showProgress()
        // The BiFunction runs only when both sources emit a value, so the UI is filled from a
        // complete pair of settings.
        val maybe: Maybe<Unit> = Maybe.zip(
            SettingApi.getSaleSettingMaybe(),
            SettingApi.getFairOrderRemarkToPurchase(),
            BiFunction { saleSettingModel, isRemarkToPurchase ->
                dismissProgress();
                // This must be assigned before refreshUi, because refreshUi reads the merge and
                // split flags back from UserConfigManager instead of from the model.
                com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager.createPurchaseType =
                    saleSettingModel.createPurchaseType
                ;
                mOrderPurchaseWithRemark.setCheck(isRemarkToPurchase);
                refreshUi()
            });
        maybe.other2Main()
            .subscribe({
                dismissProgress()
            },{
                dismissProgress()
                // An error in either read is shown as a dialog, not a toast.
                JhtDialog.showError(this, it.message)
            })

    }

    private fun refreshUi(){
        mPurchaseOrderSiv.setCheck(com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager.isOrderMergePurchase)
        mOrderSplitPurchaseSiv.setCheck(
            com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager.isOrderSplitPurchase)
    }

    /**
     * Derives the new type from the toggled switch, whose check already holds its new state, and
     * from the other switch. Merge turned off while split is on gives SPLIT. Merge turned off
     * while split is off gives ALL_OFF. Split turned on while merge is on gives SPLIT, and merge
     * is switched off locally.
     */
    private fun saveCreatePurchase(optionView:SettingItemView) {
        // While a save is pending, further merge or split toggles are ignored. The flag is cleared
        // in both result branches.
        if (mIsChangeSwitchStatus) return
        mIsChangeSwitchStatus = true
        showProgress()
        // Collects every switch this action changes, so that a failed request can restore all of
        // them.
        val changeViewArray = ArrayList<SettingItemView>()
        var createPurchaseType = CreatePurchaseTypeEnum.ALL_OFF
        if (!optionView.check){//关闭
            if (optionView == mPurchaseOrderSiv){//合并报单
                if (mOrderSplitPurchaseSiv.check){
                    createPurchaseType = CreatePurchaseTypeEnum.SPLIT
                }
            }else if (optionView == mOrderSplitPurchaseSiv){//拆分报单
                if (mPurchaseOrderSiv.check){
                    createPurchaseType = CreatePurchaseTypeEnum.MERGE
                }
            }
            changeViewArray.add(optionView)
        }else{//开启
            if (optionView == mPurchaseOrderSiv){//合并报单
                createPurchaseType = CreatePurchaseTypeEnum.MERGE
            } else if (optionView == mOrderSplitPurchaseSiv){//拆分报单
                createPurchaseType = CreatePurchaseTypeEnum.SPLIT
            }
            changeViewArray.add(optionView)

            // Only the other switch can need turning off here, since optionView is one of the two.
            // This keeps at most one of merge and split on.
            if (optionView != mPurchaseOrderSiv && mPurchaseOrderSiv.check){
                mPurchaseOrderSiv.setCheck(false)
                changeViewArray.add(mPurchaseOrderSiv)
            }else if (optionView != mOrderSplitPurchaseSiv && mOrderSplitPurchaseSiv.check){
                mOrderSplitPurchaseSiv.setCheck(false)
                changeViewArray.add(mOrderSplitPurchaseSiv)
            }
        }
        SettingApi.setCreatePurchaseType(createPurchaseType)
            .autoDispose2MainE(this)
            .subscribe({
                // The cache is updated only after the server accepts the change, so
                // UserConfigManager keeps the last saved type.
                UserConfigManager.createPurchaseType = createPurchaseType.type
                dismissProgress()
                showToast("设置成功")
                mIsChangeSwitchStatus = false
            },{
                // Rollback flips each recorded switch. A failed split-on that had turned merge off
                // leaves split off and merge on again.
                for (changeView in changeViewArray) {
                    changeView.setCheck(!changeView.check)
                }
                dismissProgress()
                showToast(it.message)
                mIsChangeSwitchStatus = false
            })
    }

    /**
     * Sends the switch's current state. On failure the switch is flipped back so that it matches
     * the server. This switch has no re-entry guard.
     */
    private fun setFairOrderRemarkToPurchase() {
        showProgress()
        SettingApi.setFairOrderRemarkToPurchase(mOrderPurchaseWithRemark.check)
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                showToast("设置成功")
            },{
                dismissProgress();
                showToast(it.message);
                mOrderPurchaseWithRemark.setCheck(!mOrderPurchaseWithRemark.check);


            })
    }

}
