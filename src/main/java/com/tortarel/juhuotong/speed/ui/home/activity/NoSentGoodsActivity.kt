/*
 * Shows the goods of one order that were not sent and lets the user either bill them again or
 * share them as a spreadsheet. The order id and an OrderDetailModel come in through the intent,
 * and getData fetches the not-sent lines by that id. Those lines replace the model's items and are
 * grouped into group and child rows for the adapter. The order button turns the same items into a
 * DrpSkusModel, loads it into the shared BillingDataManager, broadcasts a jump to the billing
 * screen and opens MainActivity. The share icon asks for write permission, exports a file for the
 * order id and passes the resulting Uri to a share manager.
 */
package com.tortarel.juhuotong.speed.ui.home.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.model.ChildItem
import com.tortarel.jht.basemodule.model.GroupItem
import com.tortarel.jht.basemodule.old.base.ActionConstant
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.PermissionsUtil
import com.tortarel.jht.basemodule.utils.rxjava.RxJavaCompose
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.entity.MultiItemEntity
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager
import com.tortarel.jht.midappfeaturesmodule.model.response.ExportSettleBillModel
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.DrpSkusModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.netservice.file.ExportApi
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.jht.midappfeaturesmodule.utils.Lists
import com.tortarel.jht.midappfeaturesmodule.utils.WechatShareManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.model.OrderBillingEnum
import com.tortarel.juhuotong.speed.ui.home.adapter.NoSentGoodsAdapter
import com.tortarel.juhuotong.speed.ui.home.adapter.OrderDetailAdapter
import timber.log.Timber

class NoSentGoodsActivity : BaseActivity() {
    /**
     * Falls back to an empty string when the extra is absent, and that value is then sent to both
     * API calls.
     */
    private val oId by lazy { intent.getStringExtra("orderId") ?: "" }
    /**
     * Read lazily on first use. getData overwrites its items with the fetched lines, and
     * doUpDataOrder later reads those items.
     */
    private val orderModel by lazy { (intent.getSerializableExtra("orderModel")) as OrderDetailModel }
    private val mAdapter = NoSentGoodsAdapter()
    private val mRecyclerView: RecyclerView by lazy { findViewById(R.id.recyclerView) }
    private val mShareImg: ImageView by lazy { findViewById(R.id.btn_add) }
    private val goodsRemarkMap = HashMap<String, String>() //sku对应的商品备注  <sku,remark>
    /**
     * Keyed by skuId, or by "##skuId##" for lines with negative qty, and holds the price of every
     * line with that key. getDrpSkusModel rebuilds it and getSameSkuMaxPrice reads it.
     */
    private val sameSkuPriceMap = HashMap<String, ArrayList<String>>()
    /**
     * Created on the first successful export and reused for later shares.
     */
    private var mShareManager: WechatShareManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_sent_goods)
        initView()
        // initView runs first so the adapter is already bound to the RecyclerView when the fetched
        // data arrives.
        getData()
    }

    private fun initView() {
        initTitleLayout("不发货商品")
        mAdapter.bindToRecyclerView(mRecyclerView)
        findViewById<View>(R.id.btn_order).setOnClickListener {
            // doUpDataOrder calls clear() on the billing manager, so any skus already selected
            // would be lost; the user confirms first in that case.
            if (BillingDataManager.getInstance().allSkuArray.isNotEmpty()) {
                JhtDialog.showConfirm(
                    this,
                    "开单页面存在已选择的商品数据，去开单将会清空选择数据，确认去开单？"
                ) { doUpDataOrder(orderModel) }
            } else {
                doUpDataOrder(orderModel)
            }
        }
        mShareImg.visibility = View.VISIBLE
        mShareImg.setImageResource(R.drawable.icon_share_black)
        mShareImg.setOnClickListener { handleExport() }
    }

    private fun getData() {
        showProgress()
        SaleOrderApi.getNotSentOrderItems(oId)
            .autoDispose2MainE(this)
            .subscribe({
                dismissProgress()
                // Storing the lines on orderModel lets the order button bill exactly what was
                // fetched.
                orderModel.items = it
                bindAdapterData(it)
            }, { it ->
                dismissProgress()
                JhtDialog.showError(this, it.message);
            });
    }

    /**
     * Groups lines by item id while keeping first-seen order. For example, lines A red, A blue, an
     * empty id and a gift A give groups "A" (two skus), "1" and "A#赠品#". Each group is followed by
     * its own child rows.
     */
    private fun bindAdapterData(itemList: ArrayList<OrderDetailModel.OrderSkuItem>) {
        val data: ArrayList<MultiItemEntity> = ArrayList()
        val itemMap = HashMap<String, OrderDetailModel.OrderSkuItem>()
        val itemArray = ArrayList<String>()
        val skuIdArray = ArrayList<String>()
        var itemIdEmptyCount = 1
        for (item in itemList) {
            var itemId = item.iId
            if (StringUtil.isEmpty(itemId)) {
                // Each line with an empty id gets its own counter key starting at 1, so such lines
                // never merge with each other.
                itemId = "" + itemIdEmptyCount
                itemIdEmptyCount += 1
            }
            // The suffix puts gift lines in a group apart from the paid lines of the same item.
            if (item.isGift) {
                itemId = "$itemId#赠品#"
            }
            var orderItem: OrderDetailModel.OrderSkuItem
            if (!itemMap.containsKey(itemId)) {
                // The fastjson round trip copies the first line into a new group object, so
                // setting skus on it leaves the line itself unchanged.
                orderItem = JSON.parseObject(JSON.toJSONString(item), OrderDetailModel.OrderSkuItem::class.java)
                orderItem.skus = ArrayList()
                itemMap[itemId] = orderItem
                itemArray.add(itemId)
            } else {
                orderItem = itemMap[itemId]!!
            }
            orderItem.skus.add(item)
        }
        // itemArray keeps insertion order, which the HashMap does not keep.
        for (itemId in itemArray) {
            val orderItem = itemMap[itemId]!!
            val groupItem = GroupItem()
            groupItem.type = OrderDetailAdapter.GROUP
            groupItem.data = orderItem
            data.add(groupItem)
            val colorItems = orderItem.skus
            var totalQty = 0
            val childList: ArrayList<ChildItem> = ArrayList()
            for ((index, childItem) in colorItems.withIndex()) {
                // The editable checked quantity starts as the full line quantity, as a string.
                childItem.checkedQty = "" + childItem.qty
                // Absolute values are summed, so lines of -2 and 3 give a group qty of 5.
                totalQty += kotlin.math.abs(childItem.qty)
                if (!skuIdArray.contains(childItem.skuId)) skuIdArray.add(childItem.skuId)
                // The index is the line's position inside its own group and restarts at 0 for each
                // group.
                childItem.index = index
                val childEntity = ChildItem()
                childEntity.type = OrderDetailAdapter.CHILD
                childEntity.data = childItem
                childEntity.parentItem = groupItem
                childList.add(childEntity)
                data.add(childEntity)
            }
            orderItem.qty = totalQty
        }
        mAdapter.setNewData(data)
    }

    /**
     * 带入不发货商品跳转开单页面
     */
    private fun doUpDataOrder(orderDetailModel: OrderDetailModel?) {
        if (null == orderDetailModel) return
        val drpSkusModel: DrpSkusModel = getDrpSkusModel(orderDetailModel)
        val billingDataManager = BillingDataManager.getInstance()
        // Clearing comes before parseHangOrder so only the skus built here end up in the billing
        // manager.
        billingDataManager.setSkusSort(false)
        billingDataManager.clear() //清空所有在使用仓库商品数据
        var res = JSON.toJSONString(drpSkusModel)
        billingDataManager.parseHangOrder("", res)

        // For every non-null cross sku, stock is copied into stockQty and the string qty is
        // converted to an int for checkedQty.
        if (Lists.notEmpty(orderDetailModel.crossItems)) {
            for (crossOrderItem in orderDetailModel.crossItems) {
                if (null != crossOrderItem) {
                    if (Lists.notEmpty(crossOrderItem.colorSkus)) {
                        for (crossOrderSkusViewModel in crossOrderItem.colorSkus) {
                            if (null != crossOrderSkusViewModel) {
                                if (Lists.notEmpty(crossOrderSkusViewModel.skus)) {
                                    for (skuCheckModel in crossOrderSkusViewModel.skus) {
                                        if (null != skuCheckModel) {
                                            skuCheckModel.stockQty = skuCheckModel.stock
                                            skuCheckModel.checkedQty =
                                                StringUtil.toInt(skuCheckModel.qty)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The remark was already serialized into res above, so clearing it here affects only the
        // model and the manager afterwards.
        orderDetailModel.remark = ""
        billingDataManager.remark = ""
        WarehouseManager.updateCopyTempWarehouse(WarehouseManager.getBindWareHouse())
        val intent = Intent()
        // The broadcast tells the main screen to open billing with the not-sent-goods mode before
        // MainActivity is started and this screen is finished.
        intent.action = ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_ORDER
        intent.putExtra("orderBillingEnum", OrderBillingEnum.NOT_SENT_GOODS_BILL)
        LocalBroadcasts.sendLocalBroadcast(intent)
        val mInt = Intent(this, MainActivity::class.java)
        startActivity(mInt)
        finish()
    }

    /**
     * Converts the order items into billing skus. When decimal order quantities are off, lines
     * with the same key are merged. For example, sku S with qty 2 at 10 and qty 3 at 12 becomes a
     * single line with qty 5 at price 12. When decimal quantities are on, every line keeps its own
     * price and quantity.
     */
    private fun getDrpSkusModel(orderDetailModel: OrderDetailModel): DrpSkusModel {
        goodsRemarkMap.clear()
        val drpSkusModel = DrpSkusModel()
        drpSkusModel.skus = ArrayList()
        // drp_co_id_from takes precedence as the customer id when it is non-empty.
        if (!StringUtil.isEmpty(orderDetailModel.drp_co_id_from)) {
            drpSkusModel.cusId = orderDetailModel.drp_co_id_from;
        } else {
            drpSkusModel.cusId = orderDetailModel.cusId;
        }
        drpSkusModel.cusName = orderDetailModel.cusName
        drpSkusModel.remark = orderDetailModel.remark

        val skuCheckModelMap = HashMap<String, ArrayList<SkuCheckModel>>()

        sameSkuPriceMap.clear()
        for (priceItem: OrderDetailModel.OrderSkuItem in orderDetailModel.items) {
            var priceKey = priceItem.skuId
            // Negative lines get their own key, so their prices never mix with those of positive
            // lines of the same sku.
            if (priceItem.qty < 0) {
                priceKey = "##" + priceItem.skuId + "##"
            }
            sameSkuPriceMap.getOrPut(priceKey) { ArrayList() }.add(priceItem.price)
        }

        for (itemsTmp: OrderDetailModel.OrderSkuItem in orderDetailModel.items) {
            val skuCheckModel: SkuCheckModel =
                JSONObject.parseObject(JSON.toJSONString(itemsTmp), SkuCheckModel::class.java)
            skuCheckModel.checkedQty = itemsTmp.qty
            var skuCheckItemList = ArrayList<SkuCheckModel>()
            var skuCheckId = itemsTmp.skuId
            if (itemsTmp.qty < 0) {
                skuCheckId = "##" + itemsTmp.skuId + "##"
            }
            // The gift suffix is added only after this lookup, so gift and paid lines of one sku
            // share a single maximum price.
            if (!UserConfigManager.getIsUseOrderQtyDecimal()) {//勾选启用交易量小数，跳过计算最大金额，直接使用每个商品的单价数据
                var priceTmp = getSameSkuMaxPrice(skuCheckId)//取相同sku的最大单价
                // An empty result means the key has only one price, so the line keeps its own
                // price.
                if (StringUtil.isEmpty(priceTmp)) {
                    priceTmp = itemsTmp.price
                }
                skuCheckModel.price = priceTmp
            }
            // initPrice and cusPrice both follow whichever price was chosen above.
            skuCheckModel.initPrice = skuCheckModel.price
            skuCheckModel.isGift = itemsTmp.isGift
            if (skuCheckModel.isGift) {
                skuCheckId += "#赠品#"
            }
            skuCheckModel.cusPrice = skuCheckModel.price
            //以下都是处理订单重复任务
            skuCheckModel.oiId = null
            skuCheckModel.ioiId = null
            // Every line is added here first, and merged duplicates are removed again further
            // down.
            drpSkusModel.skus.add(skuCheckModel)
            if (skuCheckModelMap.containsKey(skuCheckId)
                && !UserConfigManager.getIsUseOrderQtyDecimal()
            ) {
                skuCheckItemList = skuCheckModelMap[skuCheckId]!!
                // The first model for a key accumulates the checked quantity. Later models stay in
                // the list only so they can be removed later.
                skuCheckItemList[0].checkedQty = skuCheckItemList[0].checkedQty + skuCheckModel.checkedQty
            }
            skuCheckItemList.add(skuCheckModel)
            skuCheckModelMap[skuCheckId] = skuCheckItemList
        }

        // For each key with more than one line, all of its lines are removed and only the merged
        // first one is appended, so merged lines move to the end of skus.
        if (!UserConfigManager.getIsUseOrderQtyDecimal()) {
            for (key in skuCheckModelMap.keys) {
                val skuCheckItemList = skuCheckModelMap[key]!!
                if (skuCheckItemList.size > 1) {
                    drpSkusModel.skus.removeAll(skuCheckItemList)
                    drpSkusModel.skus.add(skuCheckItemList[0])
                }
            }
        }
        return drpSkusModel
    }

    /**
     * Sorts the stored list in place from highest to lowest float value and returns the top entry.
     * It returns "" when the key is missing or holds only one price.
     */
    private fun getSameSkuMaxPrice(skuId: String): String {
        if (sameSkuPriceMap.containsKey(skuId)) {
            val priceList = sameSkuPriceMap[skuId]
            if (priceList != null && priceList.size > 1) {
                // 按价格从高到低排序
                priceList.sortWith { s1: String?, s2: String? ->
                    if (StringUtil.toFloat(s1) - StringUtil.toFloat(s2) > 0f) -1 else 1
                }
                Timber.d("^^^^%s", priceList)
                return priceList[0]
            }
        }
        return ""
    }

    /**
     * 分享明细
     */
    private fun handleExport() {
        // The file name joins the order id, a fixed label, the current time and the .xlsx
        // extension.
        val realName = oId + "不发货商品明细" + "_" + DateUtil.getNowTime("yyyyMMddHHmmSS") + ".xlsx"
        PermissionsUtil.requestWritePermission(
            this,
            object : PermissionsUtil.PermissionsCallback {
                override fun success() {
                    showProgress()
                    // The export response supplies fileUrl. flatMap chains it into
                    // ExportApi.getMay together with realName, and the Uri that call produces is
                    // what gets shared.
                    ExportApi.exportNotSentGoodsExcel(oId)
                        .flatMap { t1: ExportSettleBillModel ->
                            ExportApi.getMay(
                                t1.fileUrl, realName
                            )
                        }
                        .to(RxJavaCompose.getAutoDispose(this@NoSentGoodsActivity))
                        .subscribe(
                            { t: Uri? ->
                                dismissProgress()
                                if (mShareManager == null) mShareManager =
                                    WechatShareManager(this@NoSentGoodsActivity)
                                mShareManager?.shareFile(t, 0, realName)
                            }
                        ) { throwable: Throwable ->
                            dismissProgress()
                            // Any failure in either request ends the progress dialog and shows the
                            // error message as a toast.
                            showToast(throwable.message)
                        }
                }
            })
    }


}
