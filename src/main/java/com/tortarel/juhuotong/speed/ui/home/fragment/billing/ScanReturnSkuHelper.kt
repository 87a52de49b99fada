/*
 * Checks scanned return quantities against per-SKU returnable limits fetched from the server, and
 * asks the user through a dialog when a limit is exceeded. Every outcome reaches the caller as one
 * of the companion string constants through a callback. Limits are cached in maxReturnMap under
 * lowercased SKU ids. On a cache miss the judge methods fetch the limits and then call themselves
 * once with isFirst=false. If that second pass still misses, it fetches again and reports
 * RESULT_WITHOUT_RESULT instead of recursing.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment.billing

import android.os.Bundle
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.constant.BillType
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.netservice.order.SaleOrderApi
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.juhuotong.speed.ui.home.popu.ReturnGoodsOverQtyDialog
import kotlin.math.abs

class ScanReturnSkuHelper(val activity: BaseActivity) {
    companion object {
        //数量足够
        const val RESULT_QTY_ENOUGH = "数量足够"

        //不处理
        const val RESULT_WITHOUT_RESULT = "不处理"

        //请求结束
        const val RESULT_REQUEST_END = "请求结束"

        //继续退货
        const val RESULT_GOON_RETURN = "继续退货"

        //禁止退货
        const val RESULT_FORIBID_RESULT = "禁止退货"
    }


    val dataManager = BillingDataManager.getInstance()
    /**
     * Entries are only added, never removed here, so a SKU's limit stays cached for the helper's
     * lifetime and later scans skip the request.
     */
    val maxReturnMap = hashMapOf<String, SkuCheckModel>()
    /**
     * Overwritten by each successful response; "Intercept", compared case-insensitively, hides the
     * continue-return button in the over-quantity dialog.
     */
    var operateType = "Tip"

    fun judgeSingleSkuQty(
        curSkuModel: SkuCheckModel,
        qty: Int,
        callback: (String) -> Unit,
        isFirst: Boolean? = true
    ) {
        val skuLower = curSkuModel.skuId!!.lowercase()
        // The key is lowercased so ids that differ only in case share one cached limit.
        if (maxReturnMap.containsKey(skuLower)) {
            val checkModel = maxReturnMap[skuLower]!!
            if (isSkuCanReturn(curSkuModel, qty)) {
                //数量足够
                callback.invoke(RESULT_QTY_ENOUGH)
            } else {
                //数量不足，查看是否要操作
                showDFReturnExceedsStandard(arrayListOf(checkModel), callback)
            }
        } else {
            val ids = arrayListOf<String>()
            ids.add(curSkuModel.skuId!!)
            getMaxReturnQty(ids) {
                // RESULT_REQUEST_END only means the request finished. The retry re-checks the
                // cache, and isFirst stops it from retrying a second time.
                if (it == RESULT_REQUEST_END && isFirst == true) {
                    judgeSingleSkuQty(curSkuModel, qty, callback, false)
                } else {
                    callback.invoke(RESULT_WITHOUT_RESULT)
                }
            }
        }
    }

    fun judgeMuchSkuQty(
        skuModels: ArrayList<SkuCheckModel>,
        qty: Int,
        callback: (String) -> Unit,
        isFirst: Boolean? = true
    ) {
        val ids = arrayListOf<String>()
        skuModels.forEach {
            val skuLower = it.skuId!!.lowercase()
            // Only SKUs without a cached limit are requested, so the batch request can be smaller
            // than skuModels.
            if (!maxReturnMap.containsKey(skuLower)) {
                ids.add(it.skuId!!)
            }
        }
        // The quantity check runs only once every SKU has a limit. One dialog then lists all SKUs
        // that fail, and a single RESULT_QTY_ENOUGH is sent if none fail.
        if (ids.isEmpty()) {
            val models = arrayListOf<SkuCheckModel>()
            skuModels.forEach {
                if (!isSkuCanReturn(it, qty)) {
                    val skuLower = it.skuId!!.lowercase()
                    models.add(maxReturnMap[skuLower]!!)
                }
            }
            if (models.isEmpty()) {
                callback.invoke(RESULT_QTY_ENOUGH)
            } else {
                showDFReturnExceedsStandard(models, callback)
            }
        } else {
            getMaxReturnQty(ids) {
                if (it == RESULT_REQUEST_END && isFirst == true) {
                    judgeMuchSkuQty(skuModels, qty, callback, false)
                } else {
                    callback.invoke(RESULT_WITHOUT_RESULT)
                }
            }
        }
    }

    fun isSkuCanReturn(curSkuModel: SkuCheckModel, qty: Int): Boolean {
        val sameSku = dataManager.getSameSku(curSkuModel.skuId, BillType.RETURN)
        // abs counts quantities by magnitude whatever their sign. For example, checkedQty -3
        // already on the return bill plus qty 2 gives 5, which fails when canReturnQty is "4".
        val checkedQty = abs(sameSku?.checkedQty ?: 0)
        val curQty = abs(qty)
        val totalQty = checkedQty + curQty
        // This assumes the limit is already cached; both judge methods call this only after
        // confirming that.
        val maxQty = maxReturnMap[curSkuModel.skuId!!.lowercase()]!!
        return totalQty <= StringUtil.toInt(maxQty.canReturnQty)
    }

    /**
     * 获取最大退货数量
     */
    private fun getMaxReturnQty(ids: ArrayList<String>, callback: (String) -> Unit) {
        activity.showProgress()
        val drpModel = dataManager.drpModel.value!!
        SaleOrderApi.getMaxReturnQty(drpModel, ids).autoDispose2MainE(activity)
            .subscribe({
                operateType = it.operateType ?: "Tip"
                it.returnSkuInfos?.forEach {
                    maxReturnMap[it.skuId!!.lowercase()] = it
                }
                // The callback runs before the progress indicator is dismissed, so a retry that
                // starts a new request calls showProgress first.
                callback.invoke(RESULT_REQUEST_END)
                activity.dismissProgress()
            }, {
                activity.dismissProgress()
                activity.let { it1 ->
                    JhtDialog.showError(it1, it.message)
                }
                // Because a failed request reports RESULT_WITHOUT_RESULT rather than
                // RESULT_REQUEST_END, the judge methods pass it straight through without retrying.
                callback.invoke(RESULT_WITHOUT_RESULT)
            })
    }

    /**
     * 退货数量大于可退数量提示
     */
    private fun showDFReturnExceedsStandard(
        returnSkuInfos: ArrayList<SkuCheckModel>,
        callback: (String) -> Unit
    ) {
        val returnGoodsOverQtyDialog = ReturnGoodsOverQtyDialog()
        val bundle = Bundle()
        bundle.putSerializable("models", returnSkuInfos)
        // "hideContinueReturnGoods" is true only when the last response's operateType was
        // "Intercept".
        bundle.putSerializable("isScanReturn", true)
        //拦截型 不需要显示继续退货按钮
        bundle.putSerializable(
            "hideContinueReturnGoods",
            operateType.equals("Intercept", true)
        )
        returnGoodsOverQtyDialog.arguments = bundle
        val manager = activity.supportFragmentManager
        returnGoodsOverQtyDialog.showNow(manager, "")
        returnGoodsOverQtyDialog.setOnCommitListener(object : OnCommitListener {
            override fun onCommit(`object`: Any?, flag: String?) {
                // "确认退货" continues the return. Refusal, acknowledgement and dismissal all forbid
                // it, and any other flag sends no callback.
                if ("确认退货" == flag) {
                    callback.invoke(RESULT_GOON_RETURN)
                } else if ("不允许退货" == flag || "我知道了" == flag || "onDismiss" == flag) {
                    callback.invoke(RESULT_FORIBID_RESULT)
                }
            }
        })
    }
}
