/*
 * Shows the delivery settings screen: it loads the current sale settings from the server and lets
 * the user flip switches or open sub-pages that change them. onCreate locks several rows when
 * UserConfigManager.getVersionIsSupper() is false, wires click streams and switch listeners, then
 * calls netData, whose result refreshUi writes into every row and into UserConfigManager and
 * BillingDataManager. Each switch handler sends one setting through SettingApi behind a progress
 * dialog, and on failure flips the switch back. mCheckoutRule, cached by refreshUi, is what
 * handleSendChangeSkuSet hands to the change-sku page, and a RESULT_OK return reloads everything.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.tortarel.JustErp.lib.utils.com.SlideSwitch
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.CheckoutRuleModel
import com.tortarel.jht.midappfeaturesmodule.model.response.SaleSettingModel
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.VersionDetailManager
import com.tortarel.juhuotong.speed.ui.setting.SentChangeSkuSettingActivity
import com.tortarel.juhuotong.speed.widget.SettingItemView

import java.io.Serializable

/**
 * 发货设置
 */
class SendSettingsActivity : BaseActivity() {

    /**
     * Plain launch with no extras; the screen fetches its own state in onCreate, so callers pass
     * nothing.
     */
    companion object {
        @JvmStatic
        fun startActivity(activity: BaseActivity){
            activity.startActivity(Intent(activity,SendSettingsActivity::class.java))
        }
    }

    /**
     * Every row is found lazily, so the lookup runs on first access; that access must come after
     * setContentView in onCreate, or findViewById returns null and the cast to the non-null
     * SettingItemView type throws.
     */
    private val mPickOrderByCombineView: SettingItemView by lazy {  findViewById(R.id.pickOrderByCombineView) as SettingItemView }

    /**
     * 改码发货设置
     */
    private val mSendChangeSkuSet: SettingItemView by lazy {
        findViewById(R.id.send_change_sku_set) as SettingItemView
    }

    /**
     *已发货订单修改
     */
    private val mSentOrderUpdate: SettingItemView by lazy {
        findViewById(R.id.sentOrderUpdate) as SettingItemView
    }

    /**
     *部分发货订单修改
     */
    private val mPartSentOrderUpdate: SettingItemView by lazy {
        findViewById(R.id.partSentOrderUpdate) as SettingItemView
    }

    /**
     *发货中订单修改
     */
    private val mDeliveringOrderUpdate: SettingItemView by lazy {
        findViewById(R.id.deliveringOrderUpdate) as SettingItemView
    }

    /**
     *发货共享设置
     */
    private val mSendShareSet: SettingItemView by lazy {
        findViewById(R.id.send_share_set) as SettingItemView
    }

    /**
     *发货单导出内容设置
     */
    private val mSendStatementExportSet: SettingItemView by lazy {
        findViewById(R.id.send_statement_export_set) as SettingItemView
    }

    /**
     *台账导出内容设置
     */
    private val mLedgerStatementExportSet: SettingItemView by lazy {
        findViewById(R.id.ledger_statement_export_set) as SettingItemView
    }

    /**
     *分批发货设置
     */
    private val mSplitSendSet: SettingItemView by lazy {
        findViewById(R.id.split_send_set) as SettingItemView
    }

    /**
     *快运发货
     */
    private val mExpressDeliverView: SettingItemView by lazy {
        findViewById(R.id.expressDeliverView) as SettingItemView
    }

    /**
     *发货订单强制扫码验货
     */
    private val mForcePickOrderView: SettingItemView by lazy {
        findViewById(R.id.forcePickOrderView) as SettingItemView
    }

    /**
     *拣货强制确认
     */
    private val forceLessStockSentView: SettingItemView by lazy {
        findViewById(R.id.forceLessStockSentView) as SettingItemView
    }

    /**
     * Null until netData succeeds with a body that carries a rule; while null,
     * handleSendChangeSkuSet refetches instead of opening the change-sku page.
     */
    private var mCheckoutRule: CheckoutRuleModel? = null

    /**
     * requestCode is not checked, so any page started for result that returns RESULT_OK triggers a
     * full reload; in this class only handleSendChangeSkuSet starts one, with code 10.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK != resultCode) {
            return
        }
        // 刷新
        netData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appm_a_send_settings)
        initTitleLayout("发货设置")
        // Locking only changes how the rows look; setPickDelivery, netCompulsionInspection and
        // setPickOrderForceConfirm repeat the same version check themselves and undo the toggle.
        if (!UserConfigManager.getVersionIsSupper())
            mSendChangeSkuSet.setLock(true)
        if (!UserConfigManager.getVersionIsSupper())
            mForcePickOrderView.setLock(true)
        if (!UserConfigManager.getVersionIsSupper())
            forceLessStockSentView.setLock(true)
        if (!UserConfigManager.getVersionIsSupper())
            mExpressDeliverView.setLock(true)

        // Each row's click stream comes from preventMultipoint bound to this activity, and every
        // subscriber here only opens another screen; CancelOrderLimitActivity is told which order
        // state to edit by the label it receives.
        mSendChangeSkuSet.preventMultipoint(this)
            .subscribe { handleSendChangeSkuSet() }
        mSentOrderUpdate.preventMultipoint(this)
            .subscribe { CancelOrderLimitActivity.startActivity(this, "已发货") }
        mPartSentOrderUpdate.preventMultipoint(this)
            .subscribe { CancelOrderLimitActivity.startActivity(this, "部分发货") }
        mDeliveringOrderUpdate.preventMultipoint(this)
            .subscribe { CancelOrderLimitActivity.startActivity(this, "发货中") }
        mSendShareSet.preventMultipoint(this)
            .subscribe { SendShareSettingsActivity.startActivity(this) }
        // The same export page serves both rows: 2 for the delivery statement, 1 for the ledger.
        mSendStatementExportSet.preventMultipoint(this)
            .subscribe { StatementExportContentSettingActivity.startActivity(this, 2) }
        mLedgerStatementExportSet.preventMultipoint(this)
            .subscribe { StatementExportContentSettingActivity.startActivity(this, 1) }

        // The split-send row is locked here, but netSplitSendSet gates on
        // VersionDetailManager.gotoVersionDetailActivity rather than on getVersionIsSupper.
        if (!UserConfigManager.getVersionIsSupper()){
            mSendStatementExportSet.setLock(true)
            mLedgerStatementExportSet.setLock(true)
            mSplitSendSet.setLock(true)
        }

        // Every switch listener maps open to true and close to false and hands the value to one
        // request method.
        mPickOrderByCombineView.setCheckListener(object : SlideSwitch.SlideSwitchListener {
            override fun open(slideView: SlideSwitch?) {
                setPickOrderReturnCombineSku(true)
            }

            override fun close(slideView: SlideSwitch?) {
                setPickOrderReturnCombineSku(false)
            }

        })

        mSplitSendSet.setCheckListener(object : SlideSwitch.SlideSwitchListener {
            override fun open(slideView: SlideSwitch?) {
                netSplitSendSet(true)
            }

            override fun close(slideView: SlideSwitch?) {
                netSplitSendSet(false)
            }

        })

        mExpressDeliverView.setCheckListener(object : SlideSwitch.SlideSwitchListener {
            override fun open(slideView: SlideSwitch?) {
                setPickDelivery(true)
            }

            override fun close(slideView: SlideSwitch?) {
                setPickDelivery(false)
            }

        })

        mForcePickOrderView.setCheckListener(object : SlideSwitch.SlideSwitchListener {
            override fun open(slideView: SlideSwitch?) {
                netCompulsionInspection(true)
            }

            override fun close(slideView: SlideSwitch?) {
                netCompulsionInspection(false)
            }

        })

        forceLessStockSentView.setCheckListener(object : SlideSwitch.SlideSwitchListener {
            override fun open(slideView: SlideSwitch?) {
                setPickOrderForceConfirm(true)
            }

            override fun close(slideView: SlideSwitch?) {
                setPickOrderForceConfirm(false)
            }

        })

        // Runs last, so the locks and listeners are in place before refreshUi sets the switches.
        netData()
    }

    /**
     * 已发货订单修改设置
     */
    private fun netSetEditSentOrder(canEditOrder:Boolean){
        showProgress()
        SettingApi.setEditSentOrder(canEditOrder,object : OkHttpCallback<String?>(){
            override fun onResponse(code: Int, response: String?, id: Int) {
                dismissProgress()
                showToast("设置成功")
            }

            override fun onError(code: Int, errorMessage: String, id: Int, okHttpRequest: OkHttpRequest) {
                super.onError(code, errorMessage, id, okHttpRequest)
                mSentOrderUpdate.setCheck(!mSentOrderUpdate.check)
                dismissProgress()
                showToast(errorMessage)
            }

        })
    }


    /**
     * Unlike the other switch handlers, this one has no version check. On error, inverting the
     * current check restores the value from before the toggle: the user turns it on, check is
     * true, the request fails, and setCheck(false) follows.
     */
    private fun setPickOrderReturnCombineSku(isOpen: Boolean){
        showProgress()
        SettingApi.setPickOrderReturnCombineSku(isOpen)
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                showToast("设置成功")
            }, {
                dismissProgress()
                showToast(it.message)
                mPickOrderByCombineView.setCheck(!mPickOrderByCombineView.check)
            })
    }


    /**
     * 分批发货设置
     */
    private fun netSplitSendSet(isSplitSendSet:Boolean){
        // When gotoVersionDetailActivity returns true, no request is sent, and the switch is reset
        // from UserConfigManager's cached value rather than by inversion.
        if (VersionDetailManager.gotoVersionDetailActivity(this, "分批发货")) {
            mSplitSendSet.setCheck(UserConfigManager.getIsSplitDeliveries())
            return
        }
        showProgress()
        SettingApi.setSplitDeliveries(isSplitSendSet)
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                showToast("设置成功")
                // The cache changes only on success, so the reset at the gate always shows the
                // last value the server accepted or sent.
                UserConfigManager.updateIsSplitDeliveries(isSplitSendSet)
            }, {
                dismissProgress()
                showToast(it.message)
                mSplitSendSet.setCheck(!mSplitSendSet.check)
            })
    }

    /**
     * 快运发货开启
     */
    private fun setPickDelivery(isOpenPickDelivery:Boolean){
        // For non-super versions, this opens the introduction page, reverts the switch and sends
        // nothing.
        if (!UserConfigManager.getVersionIsSupper()){
            VersionDetailManager.gotoVersionIntroduction(this,"高阶版")
            mExpressDeliverView.setCheck(!mExpressDeliverView.check)
            return
        }
        showProgress()
        // This uses the callback API instead of an Rx chain, so the request is not tied to
        // autoDispose2MainE; the error message may be null here.
        SettingApi.setPickDelivery(isOpenPickDelivery,object : OkHttpCallback<String?>(){
            override fun onResponse(code: Int, response: String?, id: Int) {
                dismissProgress()
                showToast("设置成功")
            }

            override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest?) {
                super.onError(code, errorMessage, id, okHttpRequest)
                dismissProgress()
                showToast(errorMessage)
                mExpressDeliverView.setCheck(!mExpressDeliverView.check)
            }

        })
    }

    /**
     * 发货订单强制扫码验货
     */
    private fun netCompulsionInspection(compulsionInspection:Boolean){
        if (!UserConfigManager.getVersionIsSupper()){
            VersionDetailManager.gotoVersionIntroduction(this,"高阶版")
            mForcePickOrderView.setCheck(!mForcePickOrderView.check)
            return
        }
        showProgress()
        SettingApi.setCompulsionInspection(compulsionInspection)
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                showToast("设置成功")
                // The shared flag is updated only after the server accepts the change, while
                // netData also refreshes it on every load.
                UserConfigManager.isCompulsionInspection = compulsionInspection
            }, {
                dismissProgress()
                showToast(it.message)
                mForcePickOrderView.setCheck(!mForcePickOrderView.check)
            })
    }

    /**
     * 拣货强制确认
     */
    private fun setPickOrderForceConfirm(compulsionInspection:Boolean){
        if (!UserConfigManager.getVersionIsSupper()){
            VersionDetailManager.gotoVersionIntroduction(this,"高阶版")
            forceLessStockSentView.setCheck(!forceLessStockSentView.check)
            return
        }
        showProgress()
        SettingApi.setPickOrderForceConfirm(compulsionInspection)
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                showToast("设置成功")
            },{
                dismissProgress()
                showToast(it.message)
                forceLessStockSentView.setCheck(!forceLessStockSentView.check)
            })
    }

    /**
     * Both gates return early. When the rule is missing, the tap only triggers a fetch, so the
     * user must tap again once it loads.
     */
    private fun handleSendChangeSkuSet() {
        if (VersionDetailManager.gotoVersionDetailActivity(this, "改码发货")) {
            return
        }
        if (mCheckoutRule == null) {
            netData()
            return
        }
        Intent(this, SentChangeSkuSettingActivity::class.java)
            .apply {
                // mCheckoutRule is non-null at this point; the cast selects the Serializable
                // overload of putExtra under the key checkOutRule.
                putExtra("checkOutRule", mCheckoutRule as Serializable?)
                startActivityForResult(this, 10)
            }
    }

    /**
     * A single request fetches every setting on the screen. A failure only shows a toast, leaving
     * the rows and mCheckoutRule as they were.
     */
    private fun netData() {
        showProgress()
        SettingApi.getSaleSetting()
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                refreshUi(it)
            }, {
                dismissProgress()
                showToast(it.message)
            })
    }

    /**
     * A body without a rule still sets mCheckoutRule to null but leaves the change-sku subtext
     * unchanged. enablePickChangesku is compared with true, so both null and false show the
     * not-enabled text.
     */
    private fun refreshUi(body: SaleSettingModel) {
        val rule = body.checkoutRuleModel
        mCheckoutRule = rule
        rule?.let { model ->
            mSendChangeSkuSet.setSubText(if (model.enablePickChangesku == true) "启用" else "未启用")
        }
        // This row takes its check from isOpenCanEditSentOrder, but its subtext comes from
        // isOpenCanEditFullSentOrder.
        mSentOrderUpdate.setCheck(body.isOpenCanEditSentOrder)
        BillingDataManager.getInstance().showCusSkuCode = body.showCusSkuCode

        // The split value goes into UserConfigManager first and the switch reads it back, so the
        // switch and the cache agree, which netSplitSendSet relies on when it resets.
        UserConfigManager.updateIsSplitDeliveries(body.isSplitDeliveries)
        mSplitSendSet.setCheck(UserConfigManager.getIsSplitDeliveries())
        mForcePickOrderView.setCheck(body.isCompulsionInspection)
        mExpressDeliverView.setCheck(body.isOpenPickDelivery)
        UserConfigManager.isCompulsionInspection = body.isCompulsionInspection

        mSentOrderUpdate.setSubText(if (body.isOpenCanEditFullSentOrder) "开启" else "关闭")
        mPartSentOrderUpdate.setSubText(if (body.isOpenCanEditPartialSentOrder) "开启" else "关闭")
        mDeliveringOrderUpdate.setSubText(if (body.isOpenCanEditSentingOrder) "开启" else "关闭")
        forceLessStockSentView.setCheck(body.pickOrderForceConfirm)
        mPickOrderByCombineView.setCheck(body.pickOrderReturnCombineSku)
    }

}
