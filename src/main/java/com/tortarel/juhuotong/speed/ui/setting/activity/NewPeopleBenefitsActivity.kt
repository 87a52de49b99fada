/*
 * Shows a checklist of new-user benefit tasks and reports task progress to the server. Each task
 * has an action button, a claim button and a claimed label. Task models come from the launching
 * intent or from AdminApi.getTaskGift, and each one goes through bindTaskStatus, which picks the
 * button trio by task name and sets visibility from the status string. Clicks, dialog commits and
 * RxBus BenefitsEvent posts build a new model with getBenefits and send it through finishTaskGift.
 * On success, finishTaskGift rebinds that same model, so the row shows the status that was just
 * sent.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.gyf.immersionbar.ImmersionBar
import com.tortarel.jht.basemodule.old.base.ActionConstant
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.rxjava.RxBus
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.dialog.DFAppletMyShop
import com.tortarel.jht.midappfeaturesmodule.event.BenefitsEvent
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.response.config.BenefitsModel
import com.tortarel.jht.midappfeaturesmodule.netservice.config.AdminApi
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.dialog.BenefitsAddCustomerDialog
import com.tortarel.juhuotong.speed.dialog.BenefitsAddGoodsDialog
import com.tortarel.juhuotong.speed.dialog.BenefitsRuleDialog
import com.tortarel.juhuotong.speed.ui.GoodsDbHelper
import com.tortarel.juhuotong.speed.ui.VersionDetailManager
import com.tortarel.juhuotong.speed.ui.customer.CustomerManagerListActivity
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity

import io.reactivex.rxjava3.functions.Consumer

class NewPeopleBenefitsActivity : BaseActivity() {
    /**
     * Stays null when the intent has no "benefitsModels" extra, which makes initData fetch the
     * list from the server instead.
     */
    private var mBenefitsModels: ArrayList<BenefitsModel>? = null
    private val mRuleBtn by lazy { findViewById<TextView>(R.id.tv_rule) }
    private val mSummaryBtn by lazy { findViewById<TextView>(R.id.tv_summary) }
    private val mAddGoodsBtn by lazy { findViewById<TextView>(R.id.tv_goods_add) }
    private val mGetGoodsBtn by lazy { findViewById<TextView>(R.id.tv_goods_get) }
    private val mGettedGoodsText by lazy { findViewById<TextView>(R.id.tv_goods_getted) }
    private val mAddCustomerBtn by lazy { findViewById<TextView>(R.id.tv_customer_add) }
    private val mGetCustomerBtn by lazy { findViewById<TextView>(R.id.tv_customer_get) }
    private val mGettedCustomerText by lazy { findViewById<TextView>(R.id.tv_customer_getted) }
    private val mAddOrderBtn by lazy { findViewById<TextView>(R.id.tv_order_add) }
    private val mGetOrderBtn by lazy { findViewById<TextView>(R.id.tv_order_get) }
    private val mGettedOrderText by lazy { findViewById<TextView>(R.id.tv_order_getted) }
    private val mAddWxMsgBtn by lazy { findViewById<TextView>(R.id.tv_wxmsg_add) }
    private val mGetWxMsgBtn by lazy { findViewById<TextView>(R.id.tv_wxmsg_get) }
    private val mGettedWxMsgText by lazy { findViewById<TextView>(R.id.tv_wxmsg_getted) }
    private val mAddShopBtn by lazy { findViewById<TextView>(R.id.tv_shop_add) }
    private val mGetShopBtn by lazy { findViewById<TextView>(R.id.tv_shop_get) }
    private val mGettedShopText by lazy { findViewById<TextView>(R.id.tv_shop_getted) }
    private val mXufeiBtn by lazy { findViewById<TextView>(R.id.btn_xufei) }
    /**
     * Cache for the server's applet flag: null means not asked yet, so the first shop click sends
     * a request and later clicks open the dialog directly.
     */
    private var mIsCollectApplet: Boolean? = null

    /**
     * Shared by the goods and customer dialogs; the returned tag picks which task is reported as
     * done but unclaimed, and any other tag gives null so nothing is sent.
     */
    private val onCommitListener = OnCommitListener { _, tag ->
        val model = when(tag) {
            "新增商品资料" -> {
                val helper = GoodsDbHelper()
                helper.downloadSelfGoods(this, null)
                ToastUtil.getInstance().showSuccess("新增商品成功")
                getBenefits("新增商品资料", "2", "未生效")
            }
            "新建客户" -> {
                ToastUtil.getInstance().showSuccess("新建客户成功")
                getBenefits("新建客户", "2", "未生效")
            }
            else -> {
                null
            }
        }
        // Reports the task with status "未生效", so once the server accepts it, bindTaskStatus swaps
        // the action button for the claim button.
        model?.apply { finishTaskGift(this) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_people_benefits)
        // initView must run first because it fills mBenefitsModels from the intent, and initData
        // branches on that value.
        initView()
        initData()
        initRxBus()
    }

    private fun initView() {
        initTitleLayout("")
        // A missing extra yields null; an extra of another type would throw ClassCastException
        // here.
        mBenefitsModels = intent.getSerializableExtra("benefitsModels") as ArrayList<BenefitsModel>?
        setBarHeight()
        // With this config flag set, the shop row shows its claim button before any task data
        // arrives, and bindTaskStatus keeps that state unless a model says "生效".
        if (UserConfigManager.getReceiveMiniShop()) {
            setBtnVisible("未生效", mAddShopBtn, mGetShopBtn, mGettedShopText)
        }
    }

    private fun initData() {
        // After getTaskGift succeeds, it stores the list and calls this again, so the else branch
        // binds each model; a failed fetch leaves the list null and the rows as laid out.
        when(mBenefitsModels) {
            null -> {
                getTaskGift()
            }
            else -> {
                mBenefitsModels?.forEach {
                    bindTaskStatus(it)
                }
            }
        }
    }

    /**
     * A null status changes nothing. Otherwise the action button is hidden, "未生效" shows only the
     * claim button, "生效" shows only the claimed label, and any other string hides all three.
     */
    private fun setBtnVisible(taskStatus: String?, addBtn: View, getBtn: View, gettedBtn: View) {
        taskStatus?.apply {
            addBtn.visibility = View.GONE
            getBtn.visibility = if (this == "未生效") View.VISIBLE else View.GONE
            gettedBtn.visibility = if (this == "生效") View.VISIBLE else View.GONE
        }
    }

    /**
     * Ignores the argument and always passes true to the base implementation.
     */
    override fun initStatusBar(alis: String?) {
        super.initStatusBar(true)
    }

    private fun setBarHeight() {
        // Sets the spacer to the status bar height so content starts below the bar; layouts
        // without room_view skip this.
        val roomView = findViewById<View>(R.id.room_view) ?: return
        val height = ImmersionBar.getStatusBarHeight(this)
        val layoutParams = roomView.layoutParams
        layoutParams.height = height
        roomView.layoutParams = layoutParams
    }

    /**
     * Matches the clicked view by identity against the lazy fields, so each field's first
     * comparison runs its findViewById. Claim buttons all report status "生效" for their own task.
     */
    fun onBtnClick(view: View) {
        when (view) {
            mAddGoodsBtn -> {
                BenefitsAddGoodsDialog().apply {
                    setOnCommitListener(this@NewPeopleBenefitsActivity.onCommitListener)
                    show(supportFragmentManager, "")
                }
            }
            mAddCustomerBtn -> {
                showAddCustomerDialog()
            }
            mAddOrderBtn -> {
                // 跳转开销售单 主页面
                val intentBroadcast = Intent(ActionConstant.ACTION_MAIN_JUMP_BILLING)
                // The broadcast goes out before MainActivity is started, so that screen can switch
                // to billing when it comes forward.
                LocalBroadcasts.sendLocalBroadcast(intentBroadcast)
                val intent = Intent(this@NewPeopleBenefitsActivity, MainActivity::class.java)
                startActivity(intent)
                // The sales-order task is reported as done as soon as the jump happens, not when
                // an order is saved.
                val model = getBenefits("开销售单", "2", "未生效")
                finishTaskGift(model)
            }
            mAddWxMsgBtn -> {
                // 跳转客户管理列表
                startActivity(Intent(this@NewPeopleBenefitsActivity, CustomerManagerListActivity::class.java))
            }
            mAddShopBtn -> {
                // First click asks the server; the reply either reports the task or opens the
                // dialog, so later clicks reuse the cached flag.
                if (mIsCollectApplet == null) {
                    getIsCollectApplet()
                } else {
                    showMiniImgDialog()
                }
            }
            mGetGoodsBtn -> {
                finishTaskGift(getBenefits("新增商品资料", "2", "生效"))
            }
            mGetCustomerBtn -> {
                finishTaskGift(getBenefits("新建客户", "2", "生效"))
            }
            mGetOrderBtn -> {
                finishTaskGift(getBenefits("开销售单", "2", "生效"))
            }
            mGetWxMsgBtn -> {
                finishTaskGift(getBenefits("开启客户自动提醒", "3", "生效"))
            }
            mGetShopBtn -> {
                finishTaskGift(getBenefits("开通小程序店铺", "3", "生效"))
            }
            mRuleBtn -> {
                val ruleDialog = BenefitsRuleDialog()
                ruleDialog.show(supportFragmentManager, "规则")
            }
            mSummaryBtn -> {
                // 跳转领取记录
                val intent = Intent(this@NewPeopleBenefitsActivity, BenefitsRecordActivity::class.java)
                startActivity(intent)
            }
            mXufeiBtn -> {
                VersionDetailManager.gotoVersionIntroduction(this, "聚货通档口版")
            }
        }
    }

    private fun showAddCustomerDialog() {
        BenefitsAddCustomerDialog().apply {
            setOnCommitListener(onCommitListener)
            show(supportFragmentManager, "新建客户")
        }
    }

    /**
     * The tag must equal a task name handled in bindTaskStatus, or the rebind after a successful
     * report changes no row.
     */
    private fun getBenefits(tag: String, day: String, status: String): BenefitsModel {
        return BenefitsModel.getNewModel(tag, day, status)
    }

    private fun getIsCollectApplet() {
        showProgress()
        // If the reply is true, the shop task is reported as done but unclaimed and no dialog is
        // shown; if false, the applet dialog opens with the cached false flag. On an error a toast
        // is shown and the flag stays null, so the next click asks again.
        SettingApi.getIsCollectApplet().autoDispose2MainE(this)
                .subscribe({
                    dismissProgress()
                    mIsCollectApplet = it
                    if (it) {
                        val model = getBenefits("开通小程序店铺", "3", "未生效")
                        finishTaskGift(model)
                    } else {
                        showMiniImgDialog()
                    }
                }) {
                    dismissProgress()
                    ToastUtil.getInstance().showToast(it.message)
                }
    }

    private fun showMiniImgDialog() {
        val dialog = DFAppletMyShop.newInstance(mIsCollectApplet)
        // showNow commits the dialog fragment at once rather than queueing the transaction.
        dialog.showNow(supportFragmentManager, "DFAppletMyShop")
    }

    private fun getTaskGift() {
        showProgress()
        AdminApi.getTaskGift().autoDispose2MainE(this)
            .subscribe({
                // The list is replaced, then initData runs again to bind every returned task.
                mBenefitsModels = it
                initData()
                dismissProgress()
            }) {
                dismissProgress()
                JhtDialog.showError(this, it.message)
            }
    }

    private fun finishTaskGift(request: BenefitsModel) {
        showProgress()
        AdminApi.finishTaskGift(request).autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                // Only claims get a success toast; reporting a finished task rebinds without a
                // message.
                if(request.taskStatus == "生效") {
                    ToastUtil.getInstance().showSuccess("领取成功")
                }
                // Binds the request rather than any response body, so the row reflects the status
                // that was sent.
                bindTaskStatus(request)
            }) {
                dismissProgress()
                JhtDialog.showError(this, it.message)
            }
    }

    private fun bindTaskStatus(request: BenefitsModel) {
        when(request.taskName) {
            "新增商品资料" -> {
                setBtnVisible(request.taskStatus, mAddGoodsBtn, mGetGoodsBtn, mGettedGoodsText)
            }
            "开通小程序店铺" -> {
                // With the config flag set, the status becomes "未生效" unless the request says "生效",
                // which always wins. Flag set with "未生效" shows the claim button; flag set with
                // "生效" shows the claimed label. Without the flag, the request status is used as
                // given.
                var status = if (UserConfigManager.getReceiveMiniShop()) {
                    "未生效"
                } else {
                    request.taskStatus
                }
                if ("生效" == request.taskStatus) {
                    status = request.taskStatus
                }
                setBtnVisible(status, mAddShopBtn, mGetShopBtn, mGettedShopText)
            }
            "开启客户自动提醒" -> {
                setBtnVisible(request.taskStatus, mAddWxMsgBtn, mGetWxMsgBtn, mGettedWxMsgText)
            }
            "开销售单" -> {
                setBtnVisible(request.taskStatus, mAddOrderBtn, mGetOrderBtn, mGettedOrderText)
            }
            "新建客户" -> {
                setBtnVisible(request.taskStatus, mAddCustomerBtn, mGetCustomerBtn, mGettedCustomerText)
            }
        }
    }

    private fun initRxBus() {
        // Each BenefitsEvent reports the task named by its tag with day "3" and status "未生效"; the
        // error consumer does nothing.
        RxBus.get().register(BenefitsEvent::class.java, this, Consumer<BenefitsEvent> {
            val model = getBenefits(it.tag, "3", "未生效")
            finishTaskGift(model)
        }, Consumer<Throwable> {

        })
    }
}
