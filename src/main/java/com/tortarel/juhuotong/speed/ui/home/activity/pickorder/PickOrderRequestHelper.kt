/*
 * Wraps the network calls a pick-order screen makes: loading a style's SKUs, switching codes,
 * cancelling a pick, looking up a single or combined SKU, and finishing a sale or allocation pick.
 * Each method shows the activity's progress indicator, calls an API, and hides the indicator on
 * both success and error. Results go to an OnCommitListener as a value plus a Chinese label string
 * that the caller can tell apart. Errors mostly go to JhtDialog.showError. Some methods use the
 * constructor listener, while others take their own listener parameter, which shadows the field.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.pickorder

import androidx.lifecycle.LifecycleOwner

import com.alibaba.fastjson.JSONObject
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.request.CreateAllocateRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.request.EndPickOrderRequestModel
import com.tortarel.jht.midappfeaturesmodule.model.response.order.SentResultModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.DrpSkusModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ProductModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi
import com.tortarel.jht.midappfeaturesmodule.netservice.inout.InOutApi
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi
import com.tortarel.jht.midappfeaturesmodule.netservice.transfer.TransferApi
import com.tortarel.juhuotong.speed.model.YanhuoTypeEnum
import com.tortarel.juhuotong.speed.ui.home.model.PickOrderSettingModel
import com.tortarel.juhuotong.speed.util.GoodsSortUtil

import java.util.ArrayList
import java.util.HashMap

/**
 * The activity supplies progress, toasts, dialogs and sounds, and each use goes through a null
 * check. The constructor listener receives results only from getSkusByIId, postSwitchSkus and
 * cancelPickOrder.
 */
class PickOrderRequestHelper(
    internal val activity: BaseActivity?,
    private val onCommitListener: OnCommitListener?
) {

    fun getSkusByIId(i_id: String, drp_co_id: String, warehouseId: String) {
        activity?.showProgress()
        // The company id from UserInfoManager is used when the warehouse switch is off or
        // warehouseId is empty; otherwise warehouseId is used. For example, with the switch on and
        // warehouseId "", the request still uses the company id.
        ItemApi.getSkus(i_id, drp_co_id, "", if (!WarehouseManager.getIsWareHouseSwitchOpen() || StringUtil.isEmpty(warehouseId)) UserInfoManager.getUCoId() else warehouseId, "", object : OkHttpCallback<ProductModel>() {
            override fun onResponse(code: Int, productModel: ProductModel?, id: Int) {
                // Resets the cached swipe-menu row, if any, before the new SKU data reaches the
                // listener.
                EasySwipeMenuLayout.getViewCache()?.resetStatus()
                activity?.dismissProgress()
                // When the product or its skus is null, the progress indicator is hidden but the
                // listener is never called.
                if (productModel?.skus != null) {
                    val skuModels = GoodsSortUtil.getColorSkusModels(productModel)
                    onCommitListener?.onCommit(skuModels, "获取款信息")
                }
            }

            override fun onError(
                code: Int,
                errorMessage: String,
                id: Int,
                okHttpRequest: OkHttpRequest
            ) {
                super.onError(code, errorMessage, id, okHttpRequest)
                activity?.dismissProgress()
                JhtDialog.showError(activity, errorMessage)
            }
        })
    }

    /**
     * On success, each selected row's quantities are reset to its checked quantity, and each row
     * takes the ioiId of the returned row with the same skuId.
     */
    fun postSwitchSkus(jsonObject: JSONObject, selectedData: List<SkuCheckModel>) {
        showProgress()
        InOutApi.changeSku(jsonObject, object : OkHttpCallback<ArrayList<SkuCheckModel>>() {
            override fun onResponse(
                code: Int,
                skuModels: ArrayList<SkuCheckModel>,
                id: Int
            ) {
                dismissProgress()
                showToast("改码成功")
                for (overDueSkuModel in selectedData) {
                    // initQty, check_show_modify_qty and qty all get the same string; for example,
                    // checkedQty 3 sets all three to "3".
                    overDueSkuModel.initQty = overDueSkuModel.checkedQty.toString()
                    overDueSkuModel.check_show_modify_qty = overDueSkuModel.initQty
                    overDueSkuModel.qty = overDueSkuModel.initQty
                    // If several returned rows share a skuId, the last one's ioiId wins; if none
                    // match, the row keeps its old ioiId.
                    for (skuModel in skuModels) {
                        if (skuModel.skuId == overDueSkuModel.skuId) {
                            overDueSkuModel.ioiId = skuModel.ioiId
                        }
                    }
                }
                // The listener receives the same selectedData list, mutated in place, not the
                // server's list.
                onCommitListener?.onCommit(selectedData, "改码成功")
            }

            override fun onError(
                code: Int,
                errorMessage: String,
                id: Int,
                okHttpRequest: OkHttpRequest
            ) {
                super.onError(code, errorMessage, id, okHttpRequest)
                dismissProgress()
                JhtDialog.showError(activity, errorMessage)
            }
        })
    }

    fun cancelPickOrder(ioId: String?) {
        // An empty id ends here with a toast, so no request is sent and no callback fires.
        if (StringUtil.isEmpty(ioId)) {
            showToast("未获取到待出库单，请退出当前界面重试！")
            return
        }
        showProgress()
        val ioIds = ArrayList<String>()
        ioIds.add(ioId!!)
        // The API takes a list of ids, so the single id is wrapped in a one-element list.
        SaleOrderApi.cancelPickOrder(ioIds, object : OkHttpCallback<Any>() {
            override fun onResponse(code: Int, response: Any, id: Int) {
                dismissProgress()
                // The success value is an empty string; only the label carries meaning.
                onCommitListener?.onCommit("", "取消配货成功")
            }

            override fun onError(
                code: Int,
                errorMessage: String,
                id: Int,
                okHttpRequest: OkHttpRequest
            ) {
                super.onError(code, errorMessage, id, okHttpRequest)
                dismissProgress()
                JhtDialog.showError(activity, errorMessage)
            }
        })
    }

    /**
     * Results go to the listener parameter, not the field, and it is called once per outcome. A
     * pack row with a positive sub_pack_qty gives (sub_pack_qty, skuId). A pack with zero gives a
     * warning and (null, null). No pack gives (null, first row's skuId). An empty list or an error
     * gives (null, null).
     */
    fun getSkuInfo(skuId: String, cusId: String?, onCommitListener: OnCommitListener?) {
        showProgress()
        val skuIds = ArrayList<String>()
        skuIds.add(skuId)
        // A null cusId is sent as an empty string.
        ItemApi.getSkuBySkuId(skuIds, "", "", cusId
                ?: "", "", false, object : OkHttpCallback<ArrayList<SkuCheckModel>>() {
            override fun onResponse(
                code: Int,
                skuModels: ArrayList<SkuCheckModel>,
                id: Int
            ) {
                if (skuModels.size > 0) {
                    val skuModel = skuModels[0]
                    // Only the first pack row in the list is used, because the branch returns.
                    for (skuModelItem in skuModels) {
                        if (skuModelItem.is_sku_pack) {
                            // The pack quantity is read from the pack item found by the loop and
                            // is paired with the pack item's skuId.
                            if (skuModelItem.sub_pack_qty > 0) {
                                onCommitListener?.onCommit(skuModelItem.sub_pack_qty, skuModelItem.skuId)
                            } else {
                                JhtDialog.showWarmTip(activity, "当前箱包里配置的商品数量为0")
                                onCommitListener?.onCommit(null, null)
                            }
                            // Progress is dismissed here because the return skips the shared
                            // dismissProgress further down.
                            dismissProgress()
                            return
                        }
                    }
                    onCommitListener?.onCommit(null, skuModel.skuId)
                } else {
                    ToastUtil.getInstance().showToast("没查询到相关商品")
                    // The empty result also triggers the activity's playAir, alongside the toast.
                    activity?.playAir()
                    onCommitListener?.onCommit(null, null)
                }
                dismissProgress()
            }

            override fun onError(
                code: Int,
                errorMessage: String,
                id: Int,
                okHttpRequest: OkHttpRequest
            ) {
                super.onError(code, errorMessage, id, okHttpRequest)
                JhtDialog.showError(activity, errorMessage)
                dismissProgress()
                onCommitListener?.onCommit(null, null)
            }
        })
    }

    /**
     * With a null activity, nothing is requested and the listener is never called.
     */
    fun getCombineSkus(combineSkuId: String, onCommitListener: OnCommitListener) {
        if (activity != null) {
            showProgress()
            (ItemApi.getCombineSku(combineSkuId).autoDispose2MainE(activity)
                    .subscribe({
                        dismissProgress()
                        // Builds a map from lowercased srcSkuId to quantity. Children with a null
                        // srcSkuId are skipped, and ids that differ only in case collapse into one
                        // key, keeping the later qty; for example, "AB1" and "ab1" both become
                        // "ab1".
                        val combineSkus = HashMap<String, Any?>()
                        it.childList?.forEach { combineGoodsItem ->
                            if (combineGoodsItem.srcSkuId != null) {
                                combineSkus[combineGoodsItem.srcSkuId.lowercase()] = combineGoodsItem.qty
                            }
                        }
                        // A null childList yields an empty map rather than null.
                        onCommitListener.onCommit(combineSkus, null)
                    }, {
                        JhtDialog.showError(activity, it.message)
                        dismissProgress()
                        onCommitListener.onCommit(null, null)
                    }))
        }
    }

    fun endPickOrder(drpSkusModel: DrpSkusModel?, pickOrderSettingModel: PickOrderSettingModel?, isPartSent: Boolean, isZeroCheck: Boolean, onCommitListener: OnCommitListener?) {
        val endPickOrder = EndPickOrderRequestModel()
        endPickOrder.oId = drpSkusModel?.oId
        endPickOrder.lId = drpSkusModel?.lid
        endPickOrder.ioId = drpSkusModel?.ioId
        // A null settings model also counts as not UNICODE, so a partial send with no settings
        // still gets the label.
        if (isPartSent && pickOrderSettingModel?.yanhuoTypeEnum != YanhuoTypeEnum.UNICODE) {
            endPickOrder.labels = "分批发货"
        }
        endPickOrder.items = ArrayList()
        // Despite its name, this list holds ioiId values and is used to keep duplicate ioiIds out
        // of the request.
        val skuIds: MutableList<String?> = ArrayList()
        drpSkusModel?.skus?.forEach { overDueSkuModel ->
            val checkQty = when (pickOrderSettingModel?.yanhuoTypeEnum) {
                YanhuoTypeEnum.NONE -> overDueSkuModel.check_show_modify_qty
                else -> overDueSkuModel.allocated_qty
            }
            // Zero quantities are skipped unless zero-check is on; each ioiId is sent once
            if ((isZeroCheck || StringUtil.toInt(checkQty) != 0) && !skuIds.contains(overDueSkuModel.ioiId)) {
                val item = EndPickOrderRequestModel.Item()
                item.ioiId = overDueSkuModel.ioiId
                item.oiId = overDueSkuModel.oiId
                // With zero-check on, the row's initQty is sent instead of checkQty. For example,
                // checkQty "0" with initQty "5" sends "5".
                item.checkedQty = if (isZeroCheck) overDueSkuModel.initQty else checkQty
                if (overDueSkuModel.isCombine) {
                    // Only combine rows carry their skuId as combineSkuId.
                    item.combineSkuId = overDueSkuModel.skuId
                }
                endPickOrder.items.add(item)
                skuIds.add(overDueSkuModel.ioiId)
            }
        }
        // The request is sent even if every row was filtered out and items is empty.
        showProgress()
        SaleOrderApi.endPickOrder(endPickOrder, object : OkHttpCallback<SentResultModel>() {
            override fun onResponse(code: Int, resultModel: SentResultModel, id: Int) {
                dismissProgress()
                // A failure is recognised only when failedMsg and its msg are both non-null. In
                // that case lcCompany is copied onto failedMsg so the listener has it.
                if (resultModel.failedMsg != null && resultModel.failedMsg.msg != null) {
                    resultModel.failedMsg.lcCompany = resultModel.lcCompany
                    onCommitListener?.onCommit(resultModel.failedMsg, "发货失败")
                } else {
                    onCommitListener?.onCommit(resultModel, "发货完成")
                }
            }

            override fun onError(
                code: Int,
                errorMessage: String,
                id: Int,
                okHttpRequest: OkHttpRequest
            ) {
                super.onError(code, errorMessage, id, okHttpRequest)
                dismissProgress()
                JhtDialog.showError(activity, errorMessage)
            }
        })
    }

    /**
     * Unlike endPickOrder, every SKU row is sent, with no zero filter or ioiId de-duplication.
     * Each row's qty is overwritten in place before it is converted.
     */
    fun endAllocatePickOrder(owner: LifecycleOwner, drpSkusModel: DrpSkusModel?, isZeroPick: Boolean, pickOrderSettingModel: PickOrderSettingModel?, onCommitListener: OnCommitListener?) {
        val updateAllocateOutItemReq = CreateAllocateRequestModel()
        // The request id comes from orderId here, whereas endPickOrder uses ioId.
        updateAllocateOutItemReq.ioId = drpSkusModel?.orderId
        updateAllocateOutItemReq.items = ArrayList()
        drpSkusModel?.skus?.forEach {
            it.qty = when (pickOrderSettingModel?.yanhuoTypeEnum) {
                YanhuoTypeEnum.NONE -> it.check_show_modify_qty
                else -> it.allocated_qty
            }
            // Zero-pick handling is passed to convertSkuCheckModelForUpdate.
            updateAllocateOutItemReq.items.add(CreateAllocateRequestModel.CreateAllocateParm.convertSkuCheckModelForUpdate(it, isZeroPick))
        }
        showProgress()
        // The subscription is bound to the given owner, not the activity, but errors are still
        // shown through the activity.
        TransferApi.updateAllocateOutItems(updateAllocateOutItemReq)
            .autoDispose2MainE(owner)
            .subscribe({
                dismissProgress()
                onCommitListener?.onCommit(it, "发货完成")
            }, {
                dismissProgress()
                // On error the listener is not called, so the caller gets no failure callback.
                JhtDialog.showError(activity, it.message)
            })
    }

    private fun showProgress() {
        activity?.showProgress()
    }

    /**
     * Unlike the other wrappers, this one is internal and can be called from outside the class
     * within the module.
     */
    internal fun dismissProgress() {
        activity?.dismissProgress()
    }

    private fun showToast(msg: String) {
        activity?.showToast(msg)
    }
}
