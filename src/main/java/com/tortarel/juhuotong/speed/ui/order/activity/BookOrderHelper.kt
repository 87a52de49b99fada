/*
 * Reopens an existing order for editing in the billing screen. doUpDataOrder turns the order's
 * items into a DrpSkusModel, loads it as JSON into the shared BillingDataManager singleton,
 * adjusts that singleton per OrderBillingEnum, broadcasts the mode, starts MainActivity and
 * finishes the host activity. refreshAllSkuStock first fetches fresh stock for every sku, copies
 * it onto the order rows, groups the rows by iId and opens BookOrderPreEditActivity.
 * goodsRemarkMap is shared between the two steps of doUpDataOrder: getDrpSkusModel fills it and
 * the update branches copy it afterwards, so that order of calls must be kept.
 */
package com.tortarel.juhuotong.speed.ui.order.activity

import android.content.Intent

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.old.base.ActionConstant
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.midappfeaturesmodule.constant.OrderType
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel
import com.tortarel.jht.midappfeaturesmodule.model.response.OrderDetailModel.OrderSkuItem
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.DrpSkusModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuModel
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.juhuotong.speed.model.OrderBillingEnum
import com.tortarel.juhuotong.speed.ui.home.activity.MainActivity

import java.io.Serializable

/**
 * Wraps the host activity, which supplies the progress indicator, error dialogs and navigation,
 * and is finished once the order has been handed to MainActivity.
 */
class BookOrderHelper(private val activty: BaseActivity) {

    /**
     * Maps iId to the first non-empty remark seen for that item, and is rebuilt on every
     * getDrpSkusModel call.
     */
    private val goodsRemarkMap: HashMap<String, String> = HashMap()

    fun getActivty(): BaseActivity {
        return this.activty
    }

    fun doUpDataOrder(orderDetailModel: OrderDetailModel, orderBillingEnum: OrderBillingEnum, skus: ArrayList<SkuCheckModel>? = null) {
        val drpSkusModel = getDrpSkusModel(orderDetailModel, orderBillingEnum, skus)
        // The manager is a process-wide singleton, so clear() runs before parseHangOrder loads
        // this order's skus, which keeps an earlier bill's data out.
        val mBillingDataManager = BillingDataManager.getInstance().apply {
            this.setSkusSort(orderDetailModel.isSplitSingleSku)
            this.clear()
            this.parseHangOrder("", JSON.toJSONString(drpSkusModel))
        }

        when (orderBillingEnum) {
            OrderBillingEnum.COPY_BOOK_ORDER -> {
                mBillingDataManager.orderType = OrderType.BOOK_ORDER
                orderDetailModel.remark = ""
                mBillingDataManager.remark = orderDetailModel.remark
            }
            OrderBillingEnum.UPDATE_BOOK_ORDER -> {
                mBillingDataManager.orderType = OrderType.BOOK_ORDER
                BillingDataManager.getInstance().goodsRemarkMap.putAll(goodsRemarkMap)
                mBillingDataManager.setOrderDetailModel(orderDetailModel)
            }
            OrderBillingEnum.BOOK_TO_SALE_ORDER -> {
                mBillingDataManager.orderType = OrderType.SALE_ORDER
                mBillingDataManager.isBookOrder = true
                //清理支付信息
                orderDetailModel.pays = null
                orderDetailModel.paidAmount = ""
                BillingDataManager.getInstance().goodsRemarkMap.putAll(goodsRemarkMap)
                mBillingDataManager.setOrderDetailModel(orderDetailModel)
                // Set through the manager after setOrderDetailModel, so the date is cleared on the
                // model the manager now holds.
                mBillingDataManager.orderDetailModel.orderDate = ""
            }
            else -> {
            }
        }

        val intent = Intent()
        intent.action = ActionConstant.ACTION_MAIN_JUMP_BILLINGFRAGMENT_WITH_ORDER
        // The cast picks the Serializable overload of putExtra for the enum.
        intent.putExtra("orderBillingEnum", orderBillingEnum as Serializable)
        LocalBroadcasts.sendLocalBroadcast(intent)

        val intent1 = Intent(activty, MainActivity::class.java)
        activty.startActivity(intent1)
        activty.finish()
    }

    private fun getDrpSkusModel(orderDetailModel: OrderDetailModel, orderBillingEnum: OrderBillingEnum, stockSku: ArrayList<SkuCheckModel>? = null): DrpSkusModel {
        // Cleared on each call so remarks from a previously opened order do not carry over.
        goodsRemarkMap.clear()
        val drpSkusModel = DrpSkusModel()
        drpSkusModel.skus = ArrayList()
        drpSkusModel.cusName = orderDetailModel.cusName
        drpSkusModel.cusId = orderDetailModel.cusId
        drpSkusModel.remark = orderDetailModel.remark

        when (orderBillingEnum) {
            OrderBillingEnum.COPY_BOOK_ORDER -> {

            }
            OrderBillingEnum.UPDATE_BOOK_ORDER -> {
                drpSkusModel.oId = orderDetailModel.oId
            }
            OrderBillingEnum.BOOK_TO_SALE_ORDER -> {
                drpSkusModel.oId = orderDetailModel.oId
            }
            else -> {
            }
        }

        // Caller-supplied skus are used as they are only for book-to-sale on a split-single-sku
        // order with a non-empty list, and every other case rebuilds the rows from the order
        // items.
        if (orderBillingEnum == OrderBillingEnum.BOOK_TO_SALE_ORDER && orderDetailModel.isSplitSingleSku && !stockSku.isNullOrEmpty()) {
            drpSkusModel.skus.addAll(stockSku)
        } else {
            for (item in orderDetailModel.items) {
                // The JSON round trip copies the fields with matching names from the order row
                // into a new SkuCheckModel, so each row is a separate object.
                val skuModel = JSONObject.parseObject(JSON.toJSONString(item), SkuCheckModel::class.java)
                if (orderBillingEnum != OrderBillingEnum.BOOK_TO_SALE_ORDER) {
                    skuModel.checkedQty = item.qty
                } else {
                    // Book-to-sale bills the diffQty string parsed as an int (for example "3"
                    // gives 3), not the full ordered qty.
                    skuModel.checkedQty = StringUtil.toInt(item.diffQty)
                }
                // The stored price seeds both the initial price and the customer price.
                skuModel.initPrice = skuModel.price
                skuModel.cusPrice = skuModel.price
                skuModel.stockQty = skuModel.stock
                if (orderBillingEnum == OrderBillingEnum.COPY) {
                    // Copied rows drop both row ids, so the new lines carry no link to the source
                    // order's line ids.
                    skuModel.oiId = null
                    skuModel.ioiId = null
                }
                drpSkusModel.skus.add(skuModel)

                //商品备注，同一商品只保留第一条备注
                if (orderBillingEnum == OrderBillingEnum.UPDATE) {
                    if (StringUtil.isNotEmpty(skuModel.remark)) {
                        if (!goodsRemarkMap.containsKey(skuModel.iId)) {
                            // containsKey keeps the first remark for an iId, and later rows of the
                            // same item cannot overwrite it.
                            goodsRemarkMap[skuModel.iId] = skuModel.remark
                        }
                    }
                }
            }
        }
        return drpSkusModel
    }

    /**
     * @desciption 刷新所有SKU的库存
     */
    fun refreshAllSkuStock(mOrderDetailModel: OrderDetailModel) {
        val skus = ArrayList<String>()
        val skuItemMap = HashMap<String, OrderSkuItem>()
        mOrderDetailModel.items?.forEach {
            skus.add(it.skuId)
            skuItemMap[it.skuId] = it
        }
        // With no items, no request is sent and no page is opened.
        if (!skus.isNullOrEmpty()) {
            activty.showProgress()
            ItemApi.refreshSkus(skus, "0", UserInfoManager.getUCoId(), "", object : OkHttpCallback<ArrayList<SkuModel>>() {
                override fun onResponse(code: Int, response: ArrayList<SkuModel>, id: Int) {
                    activty.dismissProgress()
                    response.forEach {

                        if(mOrderDetailModel.isSplitSingleSku) {
                            // 拆分单SKU时同一skuId可能对应多行
                            mOrderDetailModel.items.filter{t: OrderDetailModel.OrderSkuItem->it.skuId.equals(t.skuId, true)}.forEach { skuItem: OrderDetailModel.OrderSkuItem ->
                                initSkuQty(skuItem, it)
                            }
                        } else {
                            // A returned skuId that is not in the map gives null, which initSkuQty
                            // ignores through its safe calls.
                            val stockItem = skuItemMap[it.skuId]
                            initSkuQty(stockItem, it)
                        }

                    }
                    //跳转到订单商品修改页面
                    BookOrderPreEditActivity.startActivity(activty, getGoodsModels(mOrderDetailModel.items), mOrderDetailModel)
                }

                // On failure the progress is hidden and the message is shown, with no navigation.
                override fun onError(code: Int, errorMessage: String?, id: Int, okHttpRequest: OkHttpRequest?) {
                    activty.dismissProgress()
                    JhtDialog.showError(activty, errorMessage)
                }
            })
        }
    }

    /**
     * Copies seven stock fields from the fresh SkuModel onto the order row, and does nothing when
     * the row is null.
     */
    private fun initSkuQty(skuItem: OrderSkuItem?, stockItem: SkuModel){
        skuItem?.stockActualQty = stockItem.stockActualQty
        skuItem?.saleQty = stockItem.saleQty
        skuItem?.lockOrderable = stockItem.lockOrderable
        skuItem?.purchaseQty = stockItem.purchaseQty
        skuItem?.stockQty = stockItem.stockQty
        skuItem?.companyOrderAble = stockItem.companyOrderAble
        skuItem?.companyWHQty = stockItem.companyWHQty
    }

    //sku转换为商品
    private fun getGoodsModels(itemList: ArrayList<OrderSkuItem>): ArrayList<OrderSkuItem> {
        // A LinkedHashMap keeps the order in which items are first seen, for example rows A1, B1,
        // A2 give A with skus A1 and A2, then B with sku B1.
        val orderSkuItemList = ArrayList<OrderSkuItem>()
        val orderSkuItemHashMap = LinkedHashMap<String?, OrderSkuItem>()
        itemList.forEach {
            val iId: String? = it.iId
            val mOrderSkuItem: OrderSkuItem? = if (!orderSkuItemHashMap.containsKey(iId)) {
                // The group head is a JSON copy of the first row for that iId with an empty skus
                // list, so the original row is added as a child, not reused as the head.
                val mOrderSkuItem1 = JSON.parseObject(JSON.toJSONString(it), OrderSkuItem::class.java)
                mOrderSkuItem1.skus = ArrayList()
                orderSkuItemHashMap[iId] = mOrderSkuItem1
                orderSkuItemList.add(mOrderSkuItem1)
                mOrderSkuItem1
            } else {
                // This lookup is non-null because containsKey was true, and rows with a null iId
                // share one group under the key null.
                orderSkuItemHashMap[iId]
            }
            mOrderSkuItem?.skus?.add(it)
        }
        return orderSkuItemList
    }
}
