/*
 * Arranges a partial delivery of one sales order from a chosen warehouse, then either closes or
 * goes straight on to picking. The order id and warehouse come from the intent, and getData loads
 * the order lines with getPartOrder. getFilterModels groups those lines by iId before the adapter
 * shows them. The user sets quantities per line with the +/- buttons, by typing, or with two fill
 * checkboxes, and each path ends in calSentQty, which rewrites the total label. doCommit reads
 * that label as the amount to send, so it must be refreshed after every change. Committing sends
 * the positive lines to confirmPartDelivery; the pick path then starts a pick session and hands
 * its payload to PickOrderActivity through DataControllerManager, which onDestroy clears.
 */
package com.tortarel.juhuotong.speed.ui.home.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.JustErp.lib.utils.datepicker.TextUtil
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.manager.DataControllerManager
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.DropMenuPopu
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel
import com.tortarel.jht.midappfeaturesmodule.netservice.inout.InOutApi
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.VersionDetailManager
import com.tortarel.juhuotong.speed.ui.home.activity.pickorder.PickOrderActivity
import com.tortarel.juhuotong.speed.ui.home.adapter.ManualDeliveryAdapter
import com.tortarel.juhuotong.speed.ui.home.model.PickOrderSettingModel
import io.reactivex.rxjava3.functions.Consumer

/**
 * Screen for a partial delivery; the result it sets (RESULT_OK) tells the caller a delivery was
 * confirmed.
 */
class ManualDeliveryActivity : BaseActivity() {
    /**
     * Latest getPartOrder response, null until the first load succeeds; beginPickOrder reads its
     * labelsMap.
     */
    private var mOrderDetailModel: OrderDetailModel? = null

    private val mAdapter = ManualDeliveryAdapter()

    private val mRecyclerView by lazy {
        findViewById<RecyclerView>(R.id.recyclerView)
    }
    private val mChooseWmsBtn by lazy {
        findViewById<View>(R.id.layout_order_type)
    }
    private val mCommitBtn by lazy {
        findViewById<View>(R.id.btn_commit)
    }
    private val mPeihuoBtn by lazy {
        findViewById<View>(R.id.btn_peihuo)
    }
    private val mWmsText by lazy {
        findViewById<TextView>(R.id.tv_wms)
    }
    private val mOrderQtyText by lazy {
        findViewById<TextView>(R.id.tv_qty_order)
    }
    private val mSentQtyText by lazy {
        findViewById<TextView>(R.id.tv_qty_sent)
    }
    private val mBottomLayout by lazy {
        findViewById<ViewGroup>(R.id.layout_bottom)
    }
    private val mUnSentCheckBox by lazy {
        findViewById<CheckBox>(R.id.box_unsent)
    }
    private val mStockCheckBox by lazy {
        findViewById<CheckBox>(R.id.box_stock)
    }

    /**
     * Order id, warehouse id and warehouse name, taken from the intent in initView; the warehouse
     * popup later replaces mStockWmsCoId and the shown name.
     */
    private var mOderId = ""
    private var mStockWmsCoId = ""
    private var mWmsName = ""

    /**
     * Built on the first showWmsDialog call and reused, so its item list reflects the warehouse
     * list at that moment.
     */
    private var wmsDialog: DropMenuPopu? = null

    /**
     * initView must run before getData, because getData sends the ids that initView reads from the
     * intent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manual_delivery)
        initView()
        initListener()
        getData()
    }

    fun initView() {
        initTitleLayout("安排发货任务")
        mOderId = intent.getStringExtra("orderId").toString()
        mStockWmsCoId = intent.getStringExtra("wmsId").toString()
        mWmsName = intent.getStringExtra("wmsName").toString()
        mWmsText.text = mWmsName

        mAdapter.bindToRecyclerView(mRecyclerView)
    }

    private fun initListener() {
        mChooseWmsBtn.setOnClickListener {
            showWmsDialog()
        }
        // The item lookup only stops taps on positions with no item; the step is taken from the
        // tapped view's id.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            mAdapter.getItem(position)?.let { skuItem ->
                when (view.id) {
                    R.id.view_add -> {
                        doAddOrDelCheckQty(position, 1)
                    }
                    R.id.view_del -> {
                        doAddOrDelCheckQty(position, -1)
                    }
                }
            }
        }
        // Fires when the adapter reports a typed quantity, keeping the total label in step with
        // manual edits.
        mAdapter.onQtyChangedListener = object : ManualDeliveryAdapter.OnQtyChangedListener {
            override fun onQtyChanged() {
                calSentQty()
            }
        }

        // The two boxes act as exclusive fill modes: checking one unchecks the other and refills
        // every line, while unchecking leaves quantities as they are.
        mUnSentCheckBox.setOnClickListener {
            if (mUnSentCheckBox.isChecked) {
                mStockCheckBox.isChecked = false
                doFillCheckQty(true)
            }
        }
        mStockCheckBox.setOnClickListener {
            if (mStockCheckBox.isChecked) {
                mUnSentCheckBox.isChecked = false
                doFillCheckQty(false)
            }
        }
        mCommitBtn.setOnClickListener {
            doCommit(false)
        }
        mPeihuoBtn.setOnClickListener {
            doCommit(true)
        }
    }

    /**
     * Unsent mode sets each line to its remaining quantity; stock mode caps that at pickAble.
     * Example: remaining 5 with pickAble 8 gives 5, pickAble 4 gives 4, pickAble 0 gives 0.
     */
    private fun doFillCheckQty(isUnSentFillQty: Boolean) {
        val data = mAdapter.data
        for (skuItem in data) {
            skuItem?.apply {
                var qty = getMaxCanSentQty(this)
                if (!isUnSentFillQty) {
                    if (qty < pickAble) {
                    } else if (pickAble > 0) {
                        qty = pickAble
                    } else {
                        qty = 0
                    }
                }
                checkedQty = qty.toString()
            }
        }
        // A full rebind is needed because every row's quantity may have changed; the total is
        // recomputed afterwards.
        mAdapter.notifyDataSetChanged()
        calSentQty()
    }

    /**
     * 最大可发货数量：下单数量减去已出库和发货中的数量
     */
    private fun getMaxCanSentQty(skuItem: OrderDetailModel.OrderSkuItem?): Int {
        // Remaining quantity = qty − ioQty − deliveringQty, e.g. 10 − 3 − 2 = 5; a null skuItem
        // makes the !! throw.
        return skuItem?.qty?.minus(skuItem.ioQty)?.minus(skuItem.deliveringQty)!!
    }

    /**
     * Steps one line by +1 or −1. The limit is checked before the change, so a step past 0 or past
     * the remaining quantity is ignored. It is checked again after the change to dim the button
     * that has just hit its limit. Example: remaining 5, checked 4, add → 5, and the add button
     * drops to 0.4 alpha.
     */
    private fun doAddOrDelCheckQty(position: Int, qty: Int) {
        val skuItem = mAdapter.getItem(position)

        val isJustQty = getIsJustQty(skuItem, qty)

        if (isJustQty != 0) {
            return
        }

        if (skuItem != null) {
            skuItem.checkedQty = NumberUtils.add(skuItem.checkedQty, qty.toString())
        }

        // Writes the new value into the visible row's field directly instead of rebinding the row
        // through the adapter.
        val view = mAdapter.getViewByPosition(position, R.id.ed_sent_qty)
        val editText = view as EditText
        editText.setText(skuItem?.checkedQty.toString())

        val isJustQty01 = getIsJustQty(skuItem, qty)

        // 换图片alpha
        val addView = mAdapter.getViewByPosition(position, R.id.view_add)
        val delView = mAdapter.getViewByPosition(position, R.id.view_del)

        if (qty > 0) {
            addView.alpha = if (isJustQty01 == 1) 0.4f else 1f
            delView.alpha = 1f
            playAdd()
        } else {
            delView.alpha = if (isJustQty01 == -1) 0.4f else 1f
            addView.alpha = 1f
            playMul()
        }

        // 字体颜色
        editText.setTextColor(
            Color.parseColor(
                if (StringUtil.toInt(
                        skuItem?.checkedQty
                    ) == 0
                ) "#A7B4CC" else "#507CF7"
            )
        )

        editText.clearFocus()

        // Refreshes the total label, which doCommit later reads as the amount to send.
        calSentQty()
    }

    /**
     * @return
     * -1 说明以及到达最小 不能再减少 并且自己的数量为 0
     * 1 说明已到达最大值 如果在加那么久没必要了
     * 0 正常状态 不用改图片
     */
    private fun getIsJustQty(skuItem: OrderDetailModel.OrderSkuItem?, checkQty: Int): Int {

        // Only the sign of checkQty matters: a negative step is blocked at 0, and a positive step
        // at getMaxCanSentQty.
        if (checkQty < 0) {
            val qty = StringUtil.toInt(skuItem?.checkedQty)
            if (qty == 0) {
                return -1
            }
        }

        if (checkQty > 0) {
            // 已选数量最大能派 减去自身能安排数量
            val maxCanSentQty = getMaxCanSentQty(skuItem)

            if (StringUtil.toInt(skuItem?.checkedQty) == maxCanSentQty) {
                return 1
            }
        }

        return 0
    }

    private fun showWmsDialog() {
        if (null == wmsDialog) {
            wmsDialog = DropMenuPopu(this)
            val wareHouseList = WarehouseManager.getCurrentWarehouseList()
            // With no warehouse list the popup gets zero items.
            val arrayOfNulls = arrayOfNulls<String>(wareHouseList?.size ?: 0)
            if (wareHouseList != null) {
                for ((index, item) in wareHouseList.withIndex()) {
                    arrayOfNulls[index] = item.wmsCoName
                }
            }
            wmsDialog?.initItems(*arrayOfNulls)
            wmsDialog?.setCheckItem(mWmsName)

            wmsDialog?.addDimView(mRecyclerView)
            wmsDialog?.addDimView(mBottomLayout)
            // The selection is matched back to a warehouse by name. The id is updated and the
            // lines reloaded for each match, so duplicate names reload more than once and the last
            // match's id wins.
            wmsDialog?.setOnItemClickListener { str, pos ->
                mWmsText.text = str
                if (wareHouseList != null) {
                    for (wareHouseEntity in wareHouseList) {
                        if (wareHouseEntity.wmsCoName == str) {
                            mStockWmsCoId = wareHouseEntity.wmsCoId
                            getData()
                        }
                    }
                }
            }
        }
        wmsDialog?.showAsDropDown(mChooseWmsBtn)
    }

    /**
     * Returns the lines reordered so that lines sharing an iId sit together, groups in order of
     * first appearance: iIds A,B,A become A,A,B. It also marks the first line of each group with
     * index -1 and fills null checkedQty with "0". Lines with a null iId are left out of the
     * result, though their qty still counts in the order total shown.
     */
    private fun getFilterModels(models: ArrayList<OrderDetailModel.OrderSkuItem>): ArrayList<OrderDetailModel.OrderSkuItem> {
        val iIdList = ArrayList<String?>()
        val newModels = ArrayList<OrderDetailModel.OrderSkuItem>()
        var allQty = 0
        models.forEach {
            allQty += it.qty
            if (it.checkedQty == null) {
                it.checkedQty = "0"
            }
            if (it.iId != null && !iIdList.contains(it.iId)) {
                iIdList.add(it.iId)
                it.index = -1
            }
        }
        mOrderQtyText.text = allQty.toString()
        iIdList.forEach { iId ->
            models.forEach {
                if (iId == it.iId) {
                    newModels.add(it)
                }
            }
        }
        return newModels
    }

    /**
     * 获取部分发货单信息
     */
    private fun getData() {
        // On success the adapter data and the total are replaced; a null response only hides the
        // progress indicator.
        showProgress()
        SaleOrderApi.getPartOrder(
            mOderId,
            mStockWmsCoId,
            object : OkHttpCallback<OrderDetailModel>() {
                override fun onResponse(code: Int, response: OrderDetailModel?, id: Int) {
                    dismissProgress()
                    mOrderDetailModel = response
                    if (null != mOrderDetailModel) {
                        val items = mOrderDetailModel!!.items
                        val filterModels: ArrayList<OrderDetailModel.OrderSkuItem> =
                            getFilterModels(items)
                        mAdapter.setNewData(filterModels)
                        calSentQty()
                    }
                }

                override fun onError(
                    code: Int,
                    errorMessage: String?,
                    id: Int,
                    okHttpRequest: OkHttpRequest?
                ) {
                    super.onError(code, errorMessage, id, okHttpRequest)
                    dismissProgress()
                    JhtDialog.showError(
                        this@ManualDeliveryActivity,
                        errorMessage
                    )
                }

            })
    }

    /**
     * 计算已发货总数
     */
    private fun calSentQty() {
        // Sums checkedQty over all lines; a null checkedQty would make the !! throw, which
        // getFilterModels prevents for loaded data by defaulting it to "0".
        val data = mAdapter.data
        var qtySum = 0
        for (skuItem in data) {
            qtySum = skuItem?.checkedQty?.let {
                qtySum + StringUtil.toInt(it)
            }!!
        }
        mSentQtyText.text = qtySum.toString()
    }

    /**
     * 提交订单
     *
     * @param doPickOrder 提交成功后是否直接去配发货
     */
    @SuppressLint("CheckResult")
    private fun doCommit(doPickOrder: Boolean) {
        // The pick path requires the named menu permission and returns before any validation or
        // request when it is missing.
        if (doPickOrder && !MenuConfigManager.isMenuPermissions(
                supportFragmentManager,
                "@单据-销售单-配发货"
            )
        ) {
            return
        }

        // 参数
        val sentQtyStr = mSentQtyText.text.toString()
        // The total comes from the label text, so it reflects the last calSentQty run.
        val qtySum = StringUtil.toInt(sentQtyStr)
        if (qtySum == 0) {
            showToast("请输入发货数量")
            return
        }
        val data = mAdapter.data

        val params = JSONObject()
        params["oId"] = mOderId
        // Key spellings are as sent to the server and are kept exactly.
        params["isPartderlivery"] = true
        params["wmsCoid"] = mStockWmsCoId

        val paramItems = JSONArray()
        // Only lines with a positive quantity are sent, each with its oiId and the quantity string
        // as entered.
        for (skuItem in data) {
            skuItem?.checkedQty?.let {
                val qty = StringUtil.toInt(it)
                if (qty > 0) {
                    val oldSkuItem = JSONObject()
                    oldSkuItem["oiId"] = skuItem.oiId
                    oldSkuItem["qty"] = it
                    paramItems.add(oldSkuItem)
                }
            }
        }
        params["items"] = paramItems

        showProgress()
        SaleOrderApi.confirmPartDelivery(params, object : OkHttpCallback<JSONObject>() {
            override fun onResponse(code: Int, response: JSONObject?, id: Int) {
                // The result is set before branching, so the caller sees success even if picking
                // fails later.
                setResult(RESULT_OK)
                dismissProgress()
                if (doPickOrder) {
                    // The pick session needs the ioId from the response's inout object; without it
                    // no picking starts. Either way the lines are reloaded to show the quantities
                    // still open.
                    var io_id = response?.getJSONObject("inout")?.getString("ioId")
                    if (null != io_id) {
                        beginPickOrder(io_id)
                    }
                    getData()
                } else {
                    showToast("操作成功")
                    finish()
                }
            }

            override fun onError(
                code: Int,
                errorMessage: String?,
                id: Int,
                okHttpRequest: OkHttpRequest?
            ) {
                super.onError(code, errorMessage, id, okHttpRequest)
                dismissProgress()
                JhtDialog.showError(
                    this@ManualDeliveryActivity,
                    errorMessage
                )
            }

        })
    }

    /**
     * 进入配货扫描界面
     */
    @SuppressLint("CheckResult")
    private fun beginPickOrder(io_id: String) {
        // Stops here when the version check returns true.
        if (VersionDetailManager.gotoVersionDetailActivity(this,"配货验货")){
            return
        }

        // Orders whose labelsMap contains the label "快递" are not picked here; a toast is shown
        // instead.
        mOrderDetailModel?.apply {
            if (null != labelsMap && labelsMap.contains("快递")) {
                showToast("请使用ERP进行配发货")
                return
            }
        }

        InOutApi.beginPickInout(
            io_id,
            getSortType()
        ).autoDispose2MainE(this).subscribe(Consumer<Any?> {
            // A String result is a status code answered with a dialog; the two codes checked get
            // their own messages, and any other string is ignored.
            if (it is String) {
                if (it.equals("ONLY_RETURN", ignoreCase = true)) {
                    JhtDialog.showConfirm(
                        this@ManualDeliveryActivity,
                        "单据中包含退货商品，退货商品不需要配发货！"
                    ) { }
                } else if (it.equals("WaitFConfirm", ignoreCase = true)) {
                    JhtDialog.showWarmTip(
                        this@ManualDeliveryActivity,
                        "订单处于财务审核中，审核通过后，才可进行【配发货】。"
                    )
                }
            } else {
                // The payload is passed through the shared DataControllerManager instance, not
                // through the intent.
                DataControllerManager.getInstance().setPassData(it)
                PickOrderActivity.startActivity(this, null, false, 10)
            }
        }, Consumer<Throwable> {
            dismissProgress()
            JhtDialog.showError(this@ManualDeliveryActivity, it.message)
        })
    }

    /**
     * 获取配发货排序类型
     */
    private fun getSortType(): String {
        // Uses the sortEnum tag from the saved pick-order setting JSON, or the fixed default when
        // nothing is saved.
        val pickOrder_setting = JustSP.getInstance().getJustSetting("pick_order_setting")
        return if (!TextUtil.isEmpty(pickOrder_setting)) {
            val model =
                JSON.parseObject(pickOrder_setting, PickOrderSettingModel::class.java)
            model.sortEnum.tag
        } else {
            "库存仓位排序"
        }

    }

    /**
     * 单据处理完成 关闭当前页面
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code with RESULT_OK closes this screen and passes RESULT_OK on to its own
        // caller.
        if (resultCode == RESULT_OK) {
            // 单据处理完成 关闭当前页面
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the DataControllerManager state that beginPickOrder may have filled.
        DataControllerManager.getInstance().clear()
    }

}
