/*
 * Loads one sales order from the server and shows it as a header of order fields above an
 * expandable list of styles and their skus. getOrderDetail fetches the order, keeps it in
 * mOrderDetailModel and calls bindData. bindData fills the header, sets the pay and pick buttons
 * by status text, and groups the goods through bindAdapterData. The remark edit, more menu, pick
 * and void read the kept model, so they wait for the first load. Actions that change the order end
 * in changed(), which reloads this screen and marks the result for the opener.
 */
package com.tortarel.juhuotong.speed.ui.home.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.dialog.DFModelTopIconBottom
import com.tortarel.jht.basemodule.model.ChildItem
import com.tortarel.jht.basemodule.model.DFModelIconBeanImpl
import com.tortarel.jht.basemodule.model.GroupItem
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.manager.DataControllerManager
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity
import com.tortarel.jht.midappfeaturesmodule.constant.DfModelIconBeanImplConstants
import com.tortarel.jht.midappfeaturesmodule.constant.MenuConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.DeliverIntentModel
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintManager
import com.tortarel.jht.midappfeaturesmodule.utils.print.PrintTypeEnum
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.dialog.DFDelNoSendGoods
import com.tortarel.juhuotong.speed.dialog.DFShareElectronicReceipt
import com.tortarel.juhuotong.speed.model.OrderBillingEnum
import com.tortarel.juhuotong.speed.ui.VersionDetailManager
import com.tortarel.juhuotong.speed.ui.home.activity.pickorder.PickOrderActivity
import com.tortarel.juhuotong.speed.ui.home.adapter.OrderDetailAdapter
import com.tortarel.juhuotong.speed.ui.home.model.PickOrderSettingModel
import com.tortarel.juhuotong.speed.ui.home.popu.OrderCancelPop
import com.tortarel.juhuotong.speed.ui.order.activity.BookOrderHelper
import com.tortarel.juhuotong.speed.ui.order.activity.pay.PayMoneyActivity
import kotlin.math.abs

/**
 * Detail screen of one sales order, identified by the "orderId" extra. It loads the full order
 * (saleorder/loadfullorder), shows its header and goods grouped by style, and offers the order's
 * actions: receive payment, pick and ship, remark, print, share, copy, log, the not-sent goods and
 * void. Any change sets RESULT_OK, so the screen that opened it (request code 10) reloads; a remark
 * edit alone returns the new "remark".
 */
class OrderDetailActivity : BaseActivity() {

    /**
     * A missing extra becomes an empty id, which is still sent to every order call.
     */
    private val oId: String by lazy { intent.getStringExtra("orderId") ?: "" }
    private val mAdapter: OrderDetailAdapter by lazy { OrderDetailAdapter() }
    private val mRecyclerView: RecyclerView by lazy { findViewById(R.id.recyclerView) }
    private val mShareImg: ImageView by lazy { findViewById(R.id.btn_add) }
    private val mMoreBtn: View by lazy { findViewById(R.id.layout_more) }
    private val mPayBtn: View by lazy { findViewById(R.id.btn_pay) }
    private val mPickBtn: View by lazy { findViewById(R.id.btn_pick) }
    /**
     * Inflated in initView and kept, since bindData, the remark edit and the quantity total write
     * into its views.
     */
    private var mHeaderView: View? = null
    /**
     * Null until the first load succeeds; a failed reload leaves the earlier model in place.
     */
    private var mOrderDetailModel: OrderDetailModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sale_order_detail)
        initView()
        getOrderDetail()
    }

    private fun initView() {
        initTitleLayout("销售单详情")
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter.bindToRecyclerView(mRecyclerView)
        // Inflated without a parent because the adapter attaches it as its header row.
        mHeaderView = layoutInflater.inflate(R.layout.layout_sale_order_detail_header, null)
        mAdapter.setHeaderView(mHeaderView)
        mAdapter.setFooterView(layoutInflater.inflate(R.layout.footer_room, null))
        mShareImg.visibility = View.VISIBLE
        mShareImg.setImageResource(R.drawable.icon_share_black)
        mShareImg.setOnClickListener {
            DFShareElectronicReceipt.showN(supportFragmentManager, oId)
        }
        mHeaderView?.findViewById<View>(R.id.btn_remark_edit)?.setOnClickListener {
            val model = mOrderDetailModel ?: return@setOnClickListener
            // The dialog starts with the current remark; the confirmed text goes to editRemark.
            JhtDialog.showHighInputText(this, "修改备注", model.remark) { editRemark(it) }
        }
        mMoreBtn.setOnClickListener { showMorePop() }
        mPayBtn.setOnClickListener { gotoPay() }
        mPickBtn.setOnClickListener { pickOrder() }
    }

    /**
     * Pay, pick and manual delivery come back with request code 10: the order is read again and
     * the change is passed on to the screen that opened this one.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and cancelled results change nothing.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) changed()
    }

    fun getOrderDetail() {
        showProgress()
        // On success the model is stored before binding, so the menus act on the order that is on
        // screen; a failure goes to onFail.
        SaleOrderApi.loadFullOrder(oId)
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                mOrderDetailModel = it
                bindData(it)
            }, ::onFail)
    }

    private fun bindData(model: OrderDetailModel) {
        // With no header there is nothing to fill, and the goods list is left unchanged as well.
        val header = mHeaderView ?: return
        header.findViewById<TextView>(R.id.tv_o_id).text = model.oId
        header.findViewById<TextView>(R.id.tv_status).text = model.statusText
        header.findViewById<TextView>(R.id.tv_cus_name).text = model.cusName
        // A null total shows the yuan sign alone.
        header.findViewById<TextView>(R.id.tv_ar).text = "￥${StringUtil.nullToEmpty(model.totalAr)}"
        header.findViewById<TextView>(R.id.tv_shop).text = model.shopName
        header.findViewById<TextView>(R.id.tv_warehouse).text = model.wmsCoName
        header.findViewById<TextView>(R.id.tv_order_date).text = model.orderDate
        header.findViewById<TextView>(R.id.tv_seller).text = model.ownerName
        header.findViewById<TextView>(R.id.tv_creator).text = model.creatorName
        header.findViewById<TextView>(R.id.tv_amount).text = model.amount
        header.findViewById<TextView>(R.id.tv_paid).text = model.paidAmount
        header.findViewById<TextView>(R.id.tv_un_paid).text = model.waitPayAmount
        header.findViewById<TextView>(R.id.tv_remark).text = model.remark
        header.findViewById<TextView>(R.id.order_label_tv).text = model.labels
        // The receiver block shows if either name or mobile is present; the address joins
        // province, city, district and street with null parts left out.
        val hasReceiver = !StringUtil.isEmpty(model.receiverName) || !StringUtil.isEmpty(model.receiverMobile)
        header.findViewById<View>(R.id.layout_express).visibility = if (hasReceiver) View.VISIBLE else View.GONE
        header.findViewById<TextView>(R.id.tv_receiver).text = model.receiverName
        header.findViewById<TextView>(R.id.tv_mobile).text = model.receiverMobile
        header.findViewById<TextView>(R.id.tv_address).text =
            StringUtil.nullToEmpty(model.receiverState) + StringUtil.nullToEmpty(model.receiverCity) +
                    StringUtil.nullToEmpty(model.receiverDistrict) + StringUtil.nullToEmpty(model.receiverAddress)
        // With no logistics company the fallback text 暂无数据 is shown.
        header.findViewById<TextView>(R.id.tv_express_company).text = model.logisticsCompany ?: "暂无数据"

        // A voided order takes no payment; only orders with goods left to ship can be picked.
        mPayBtn.visibility = if (isCancelled(model)) View.GONE else View.VISIBLE
        mPickBtn.visibility = if (isWaitSend(model)) View.VISIBLE else View.GONE
        // An order with no items list binds an empty list, which clears the goods rows.
        bindAdapterData(model.items ?: ArrayList())
    }

    /**
     * Status comes from the display text, so only the exact text 已作废 counts as voided, and only
     * 未发货 or 部分发货 count as waiting to ship.
     */
    private fun isCancelled(model: OrderDetailModel) = model.statusText == "已作废"

    private fun isWaitSend(model: OrderDetailModel) = model.statusText == "未发货" || model.statusText == "部分发货"

    private fun showMorePop() {
        // Without a loaded order the tap starts a new load instead of opening the menu.
        val model = mOrderDetailModel ?: return getOrderDetail()
        val dataList = ArrayList<DFModelIconBeanImpl>()
        // A waiting order gets delete-not-sent goods and, with split deliveries on, manual
        // delivery. A partly shipped order also gets rest-not-sent. Copy, log and print are always
        // offered, and void needs a live order plus the menu permission.
        if (isWaitSend(model)) {
            if (UserConfigManager.getIsSplitDeliveries()) dataList.add(DfModelIconBeanImplConstants.手动安排配发货)
            dataList.add(DfModelIconBeanImplConstants.删除不发货商品)
        }
        if (model.statusText == "部分发货") dataList.add(DfModelIconBeanImplConstants.剩余部分不发货)
        if (model.hasNotSentSku) dataList.add(DfModelIconBeanImplConstants.不发货商品)
        dataList.add(DfModelIconBeanImplConstants.复制订单)
        dataList.add(DfModelIconBeanImplConstants.订单日志)
        dataList.add(DfModelIconBeanImplConstants.打印销售单)
        if (!isCancelled(model) && MenuConfigManager.isShow("@单据-销售单-作废订单")) dataList.add(DfModelIconBeanImplConstants.作废)
        // The menu follows each entry's sort value, not the order in which entries were added.
        dataList.sortBy { it.sort }
        DFModelTopIconBottom.show(supportFragmentManager, "${model.cusName}（${model.oId}）", "长按「打印销售单」按钮可操作打印设置", dataList,
            object : DFModelTopIconBottom.LongCallback<DFModelIconBeanImpl> {
                override fun onItemClick(t: DFModelIconBeanImpl) {
                    // Entries are matched by display name, so these texts must equal the names of
                    // the DfModelIconBeanImplConstants entries.
                    when (t.name) {
                        "手动安排配发货" -> {
                            val intent = Intent(this@OrderDetailActivity, ManualDeliveryActivity::class.java)
                            intent.putExtra("orderId", oId)
                            intent.putExtra("wmsId", model.wmsCoId)
                            intent.putExtra("wmsName", model.wmsCoName)
                            // Returns with request code 10, which triggers the reload in
                            // onActivityResult.
                            startActivityForResult(intent, REQUEST_CODE)
                        }
                        "删除不发货商品" -> DFDelNoSendGoods.showNow(supportFragmentManager, oId) { changed() }
                        "剩余部分不发货" -> JhtDialog.showConfirm(this@OrderDetailActivity, "确认剩余部分不发货？") { confirmDeliveryByIoQty() }
                        "不发货商品" -> {
                            val intent = Intent(this@OrderDetailActivity, NoSentGoodsActivity::class.java)
                            intent.putExtra("orderId", oId)
                            intent.putExtra("orderModel", model)
                            // Opened without a result, so nothing reloads when it closes.
                            startActivity(intent)
                        }
                        "复制订单" -> copyOrder()
                        "订单日志" -> LogActionActivity.startActivity(this@OrderDetailActivity, LogActionActivity.ORDER_LOG, oId, model.actions)
                        "打印销售单" -> PrintManager(this@OrderDetailActivity, PrintTypeEnum.SALE).printOrder(oId)
                        "作废" -> showCancelPop()
                    }
                }

                // A long press on print opens the printer choice and consumes the press; other
                // entries return false.
                override fun onItemLongClick(t: DFModelIconBeanImpl): Boolean {
                    if (t.name == "打印销售单") {
                        PrintManager(this@OrderDetailActivity, PrintTypeEnum.SALE).showPrintersDialog()
                        return true
                    }
                    return false
                }
            })
    }

    /**
     * Payment needs the receive permission and the sale prices; the order is loaded for payment
     * before the pay screen opens.
     */
    private fun gotoPay() {
        // The method stops when isMenuPermissions returns false.
        if (!MenuConfigManager.isMenuPermissions(supportFragmentManager, "@单据-销售单-收款")) return
        if (!UserConfigManager.getIsShowSalePrice()) {
            showToast("您没有查看销售价的权限，可以联系管理员开通")
            return
        }
        showProgress()
        // The loaded order is not read here; only success opens PayMoneyActivity, whose result
        // comes back through onActivityResult.
        SaleOrderApi.loadModifyOrder(oId, true)
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                PayMoneyActivity.startActivityForResult(this, oId)
            }, ::onFail)
    }

    /**
     * Starts picking this order in the sort order of the pick settings; an order of returns only, or
     * one waiting for the finance check, is not picked.
     */
    private fun pickOrder() {
        val model = mOrderDetailModel ?: return
        // When gotoVersionDetailActivity returns true, picking ends before the permission check.
        if (VersionDetailManager.gotoVersionDetailActivity(this, "配货验货")) return
        if (!MenuConfigManager.isMenuPermissions(supportFragmentManager, "@单据-销售单-配发货")) return
        // With no saved pick setting the sort is 库存仓位排序; otherwise it is the tag of the sortEnum
        // parsed from the saved JSON.
        val settingJson = JustSP.getInstance().getJustSetting("pick_order_setting")
        val sortType = if (StringUtil.isEmpty(settingJson)) "库存仓位排序"
        else JSON.parseObject(settingJson, PickOrderSettingModel::class.java).sortEnum.tag
        showProgress()
        SaleOrderApi.beginPickOrder(oId, sortType)
            .autoDispose2MainE(this)
            .subscribe({ result ->
                dismissProgress()
                // The answer is either a DeliverIntentModel to pick from or a status string
                // compared ignoring case; a string matching neither case shows nothing.
                when {
                    result is DeliverIntentModel -> {
                        // The order's labels set the 供销+ flag on the pick data and decide whether
                        // PickOrderActivity works in batches (分批发货). The data itself travels
                        // through DataControllerManager, not through the intent.
                        result.setGongxiaoPlus(model.labelsMap?.contains("供销+") == true)
                        DataControllerManager.getInstance().setPassData(result)
                        PickOrderActivity.startActivity(this, null, model.labelsMap?.contains("分批发货") == true, REQUEST_CODE)
                    }
                    "ONLY_RETURN".equals(result as? String, true) -> JhtDialog.showConfirm(this, "单据中包含退货商品，退货商品不需要配发货！") { }
                    "WaitFConfirm".equals(result as? String, true) -> JhtDialog.showWarmTip(this, "订单处于财务审核中，审核通过后，才可进行【配发货】。")
                }
            }, ::onFail)
    }

    /** The goods not shipped so far are dropped from the order, which ends its shipping. */
    private fun confirmDeliveryByIoQty() {
        showProgress()
        // The callback ends the progress and, on success, calls changed() to reload.
        SaleOrderApi.confirmDeliveryByIoQty(oId, callback<Any> { changed() })
    }

    /** The order's goods go to the billing page as a new order (BookOrderHelper's COPY path). */
    private fun copyOrder() {
        showProgress()
        SaleOrderApi.loadFullOrderForCopy(oId)
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                // The copied order goes to BookOrderHelper with OrderBillingEnum.COPY, and this
                // screen does not reload.
                BookOrderHelper(this).doUpDataOrder(it, OrderBillingEnum.COPY)
            }, ::onFail)
    }

    /**
     * One group row per style (a gift line of a style is its own group), each sku a child row under
     * it; the group shows the summed quantity and the price range of its skus.
     */
    private fun bindAdapterData(items: ArrayList<OrderDetailModel.OrderSkuItem>) {
        // A LinkedHashMap keeps the groups in the order their first sku appears.
        val groups = LinkedHashMap<String, OrderDetailModel.OrderSkuItem>()
        val skuIds = HashSet<String?>()
        // Each item without a style id takes the next counter value as its key, so two id-less
        // items never share a group.
        var dummyKey = 1
        items.forEach {
            var iId = it.iId
            if (StringUtil.isEmpty(iId)) {
                iId = dummyKey.toString()
                dummyKey += 1
            }
            // Gift lines get the suffix so a style's gifts and normal lines form separate groups:
            // style A1 with one gift and two normal skus gives keys A1 and A1#赠品#.
            if (it.isGift) iId = "$iId#赠品#"
            val group = groups.getOrPut(iId) {
                // The group model is a copy of its first sku made by a JSON round trip, with its
                // own empty skus list, so writing group totals later leaves that sku unchanged.
                JSON.parseObject(JSON.toJSONString(it), OrderDetailModel.OrderSkuItem::class.java)
                    .apply { skus = ArrayList() }
            }
            group.skus.add(it)
        }
        val data = ArrayList<MultiItemEntity>()
        for (orderSkuItem in groups.values) {
            val groupItem = GroupItem()
            groupItem.setType(OrderDetailAdapter.GROUP)
            groupItem.data = orderSkuItem
            val skus = orderSkuItem.skus
            // The ranges start from the first sku; every group has at least one, since each group
            // is created for the item added to it.
            var maxPrice = skus[0].price
            var minPrice = skus[0].price
            var maxBasePrice = skus[0].basePrice
            var minBasePrice = skus[0].basePrice
            var totalQty = 0
            var arrearsQty = 0
            val subItems = ArrayList<ChildItem>()
            skus.forEachIndexed { index, sku ->
                sku.checkedQty = "${sku.qty}"
                // Quantities are summed as absolute values, so lines of -2 and 3 give 5; only a
                // positive diffQty counts toward arrears, and a diffQty of -1 adds 0.
                totalQty += abs(sku.qty)
                arrearsQty += maxOf(StringUtil.toInt(sku.diffQty), 0)
                // NumberUtils.compareTo compares the price values: a higher price raises the max
                // and a lower one lowers the min, and base prices are tracked the same way.
                if (NumberUtils.compareTo(maxPrice, sku.price) < 0) maxPrice = sku.price
                if (NumberUtils.compareTo(minPrice, sku.price) > 0) minPrice = sku.price
                if (NumberUtils.compareTo(maxBasePrice, sku.basePrice) < 0) maxBasePrice = sku.basePrice
                if (NumberUtils.compareTo(minBasePrice, sku.basePrice) > 0) minBasePrice = sku.basePrice
                // The sku id set spans all groups, so a sku in both a gift group and a normal
                // group counts once.
                skuIds.add(sku.skuId)
                // The index is the sku's position within its own group.
                sku.index = index
                val childItem = ChildItem()
                childItem.setType(OrderDetailAdapter.CHILD)
                childItem.data = sku
                childItem.parentItem = groupItem
                subItems.add(childItem)
            }
            orderSkuItem.maxPrice = maxPrice
            orderSkuItem.minPrice = minPrice
            orderSkuItem.maxBasePrice = maxBasePrice
            orderSkuItem.minBasePrice = minBasePrice
            orderSkuItem.qty = totalQty
            orderSkuItem.arrearsQty = arrearsQty
            groupItem.subItems = subItems
            data.add(groupItem)
        }
        mAdapter.setNewData(data)
        // Expands every group from the last adapter position down to 1, with the header at
        // position 0. Going backwards keeps the lower positions valid while children are inserted
        // below each group.
        for (i in mAdapter.headerLayoutCount + data.size - 1 downTo 1) {
            mAdapter.expandAll(i, false, false)
        }
        // The total comes from the order, the style count is the number of groups including gift
        // groups, and the SKU count is the number of distinct sku ids, e.g. 12件(3款,5种SKU).
        mHeaderView?.findViewById<TextView>(R.id.tv_qty_total)?.text =
            "${mOrderDetailModel?.totalQty}件(${groups.size}款,${skuIds.size}种SKU)"
    }

    private fun editRemark(remark: String) {
        showProgress()
        // On success the remark is written into the kept model and the header without a reload,
        // and the result carries the new remark to the opener.
        SaleOrderApi.editRemark(oId, remark, callback<String> {
            mOrderDetailModel?.remark = remark
            mHeaderView?.findViewById<TextView>(R.id.tv_remark)?.text = remark
            setResult(Activity.RESULT_OK, Intent().putExtra("remark", remark))
        })
    }

    /**
     * Unpaid orders are only voided; paid ones may move the money to the balance, and those paid
     * online may also refund it to where it came from.
     */
    private fun showCancelPop() {
        val model = mOrderDetailModel ?: return
        val pop = OrderCancelPop(this)
        // The type follows the payment: paidAmount 0 gives 0, 50 with no outerPayId gives 1, and
        // 50 with an outerPayId gives 2.
        val type = when {
            StringUtil.toFloat(model.paidAmount) <= 0 -> 0
            StringUtil.isEmpty(model.outerPayId) -> 1
            else -> 2
        }
        pop.setType("确认作废该销售单？", type)
        // The chosen option text becomes two flags; any other text cancels with both false, a
        // plain void.
        pop.setOnCommitListener { _, flag ->
            cancelOrder(flag == "作废并退款", flag == "作废转余额")
        }
        pop.show(Gravity.BOTTOM)
    }

    private fun cancelOrder(isRefundToOriginal: Boolean, isDeficitPayToFund: Boolean) {
        showProgress()
        SaleOrderApi.cancelOrder(oId, isRefundToOriginal, isDeficitPayToFund, callback<Any> {
            showToast("作废成功")
            changed()
        })
    }

    /** The order changed here: the opener reloads, and so does this screen. */
    private fun changed() {
        // The result carries no extras, so it replaces a remark result set earlier in the same
        // visit.
        setResult(Activity.RESULT_OK)
        getOrderDetail()
    }

    private fun onFail(e: Throwable) {
        // Every Rx call here fails through this: the progress ends, the message is shown, and the
        // screen keeps what it showed.
        dismissProgress()
        JhtDialog.showError(this, e.message)
    }

    /** An old-layer call's answer: the progress ends, then done runs or the error is shown. */
    private fun <T> callback(done: () -> Unit) = object : OkHttpCallback<T>() {
        // The response body is ignored; any response counts as success.
        override fun onResponse(code: Int, response: T?, id: Int) {
            dismissProgress()
            done()
        }

        override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest?) {
            // The base handling runs first, then the progress ends and the message is shown; done
            // is not called.
            super.onError(code, errorMessage, id, okHttpRequest)
            dismissProgress()
            JhtDialog.showError(this@OrderDetailActivity, errorMessage)
        }
    }

    companion object {
        const val REQUEST_CODE = 10

        private fun intentOf(context: android.content.Context, oId: String?) =
            Intent(context, OrderDetailActivity::class.java).putExtra("orderId", oId)

        /**
         * Opens the detail from an activity, a fragment or any other context holder.
         */
        @JvmStatic
        fun startActivity(any: Any, oId: String?) {
            // A fragment with no context starts nothing, and any object that is neither a Fragment
            // nor a Context is ignored.
            val context = when (any) {
                is Fragment -> any.context ?: return
                is android.content.Context -> any
                else -> return
            }
            val intent = intentOf(context, oId)
            // Starting an activity from a context that is not an activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * Opens the detail with request code 10; the caller's onActivityResult sees RESULT_OK after
         * any change.
         */
        @JvmStatic
        fun startActivityForResult(any: Any, oId: String?) {
            // A fragment gets its own result and an activity gets its own; other types, or a
            // fragment with no context, start nothing.
            when (any) {
                is Fragment -> any.startActivityForResult(intentOf(any.context ?: return, oId), REQUEST_CODE)
                is Activity -> any.startActivityForResult(intentOf(any, oId), REQUEST_CODE)
            }
        }
    }
}
