/*
 * Matches scanned codes against the purchase order goods handed over through
 * DataControllerManager, then adjusts the checked quantity of the matched SKU. The quantity is
 * either a fixed setting or is entered in a dialog, and it is negated on return bills. The first
 * scan of a SKU fetches its details from ItemApi and caches them in localCacheSkusMap. Later scans
 * of that SKU update the cached model locally. In take-all mode, the quantity goes to every SKU of
 * the scanned SKU's color group.
 */
package com.tortarel.juhuotong.speed.ui

import android.view.View
import android.widget.TextView
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.home.fragment.billing.ScanQtySetDialog
import com.tortarel.jht.basemodule.utils.manager.DataControllerManager
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest
import com.tortarel.jht.midappfeaturesmodule.constant.BillType
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.model.response.purchase.PoGoodsModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.netservice.goods.ItemApi

class PurchaseSkuScanActivity : SkuScanActivity() {
    /**
     * Order goods to search; while null, every scan ends as not found.
     */
    private var mData: ArrayList<PoGoodsModel>? = null

    override fun initUI() {
        super.initUI()
        mInText.text = "进货"
        mOutText.text = "退货"
        mData = DataControllerManager.getInstance().passData as ArrayList<PoGoodsModel>?
        mBillScanEdit!!.setOnHandleScanResultListener { o, s -> doScanSearch(o as String) }
    }


    private fun doScanSearch(scanText: String) {
        var isFind = false
        // Walks goods, then color groups, then SKUs, comparing skuId case-insensitively. In fixed
        // mode every matching SKU is adjusted. In dialog mode the walk stops at the first match,
        // because the dialog applies the quantity later. For example, a fixed quantity of 2 on a
        // return bill becomes -2.
        if (mData != null) {
            for (model in mData!!) {
                for (model1 in model.colorSkusModels) {
                    for (model2 in model1.skus) {
                        if (model2?.skuId.equals(scanText, ignoreCase = true)) {
                            isFind = true
                            //处理数量
                            var qty: Int = getScanQty()
                            // getScanQty returns -1 to request the dialog instead of a fixed
                            // count.
                            if (qty > -1) {
                                if (billType === BillType.RETURN) {
                                    qty *= -1
                                }
                                doAddOrDelQty(model2!!, qty)
                                playEnd()
                            } else {
                                showQtyDialog(model2!!)
                                return
                            }
                        }
                    }
                }
            }
        }
        // Only an unmatched scan restarts the preview here; matches restart it through playEnd.
        if (!isFind) {
            restartPreviewAndDecode()
            showToast("未找到商品$scanText")

        }


    }

    /**
     * Cached SKUs are updated locally; others are fetched from the server. Outside take-all, the
     * order model's count is raised before the request, so the fetched model can inherit that
     * total.
     */
    private fun doAddOrDelQty(skuModel: SkuCheckModel, qty: Int) {
        if (localCacheSkusMap.containsKey(skuModel.skuId)) {
            if (UserConfigManager.getIsTakeAll()) {
                doTakeAll(skuModel, qty)
            } else {
                skuModel.checkedQty = skuModel.checkedQty!! + qty

                // Copies the new total onto the cached model so the two stay equal.
                val model = localCacheSkusMap[skuModel.skuId]
                if (model != null) {
                    model.checkedQty = skuModel.checkedQty
                }
                if (model != null) {
                    bindMsg(model, qty)
                }
            }

        } else {
            if (!UserConfigManager.getIsTakeAll()) {
                skuModel.checkedQty = skuModel.checkedQty!! + qty
            }
            getSkuBySkuId(skuModel, qty)

        }

    }

    // 扫描任意一个编码，自动全选这个商品下的所有sku款号
    private fun doTakeAll(scanSku: SkuCheckModel, qty: Int) {

        if (mData != null) {
            for (model in mData!!) {
                for (model1 in model.colorSkusModels) {
                    for (model2 in model1!!.skus) {
                        if (model2?.skuId.equals(scanSku.skuId, ignoreCase = true)) {
                            // Adds qty to every SKU in the group, including the scanned one. For
                            // example, a group of 3 SKUs with qty 1 gains 3 units in all; only the
                            // matched model is then shown.
                            for (model3 in model1!!.skus) {
                                model3.checkedQty = model3.checkedQty!! + qty
                            }

                            bindMsg(model2!!, qty)
                            return
                        }
                    }
                }
            }
        }


    }

    /**
     * A positive qty plays the add sound; zero or negative plays the other one.
     */
    private fun bindMsg(skuModel: SkuCheckModel, qty: Int) {
        playSound(qty > 0)
        mSkuMsgView!!.clearSkuCheckModel()
        bindSkuMsg(skuModel)

    }

    private fun getSkuBySkuId(skuModel: SkuCheckModel, qty: Int) {
        showProgress()
        val list = arrayListOf(skuModel.skuId)
        // The warehouse id comes from the first order line, or "0" when mData is null.
        val wmsCoId = mData?.get(0)?.wmsCoId ?: "0"
        ItemApi.getSkuBySkuId(list, wmsCoId, "", "", "", false,
                object : OkHttpCallback<java.util.ArrayList<SkuCheckModel>>() {
                    override fun onResponse(errorCode: Int, response: java.util.ArrayList<SkuCheckModel>?, id: Int) {
                        dismissProgress()

                        // On an empty response nothing is cached; in take-all mode the count is
                        // still added locally.
                        if (response != null && response!!.size > 0) {
                            val model = response!!.get(0)

                            if (UserConfigManager.getIsTakeAll()) {
                                doTakeAll(skuModel, qty)
                            } else {
                                // 更新来之服务器的数据的时候，需要把本地的数量带上
                                model?.checkedQty = skuModel.checkedQty

                                bindMsg(model!!, qty)
                            }
                            // The cache is filled only from a non-empty response, so a failed
                            // lookup is requested again on the next scan.
                            localCacheSkusMap.put(skuModel.skuId, model!!)
                        } else if (UserConfigManager.getIsTakeAll()) {
                            doTakeAll(skuModel, qty)
                        }
                    }

                    // Nothing is cached on error. The order's own model is shown instead, carrying
                    // the count already added in doAddOrDelQty.
                    override fun onError(errorCode: Int, errorMessage: String, id: Int, okHttpRequest: OkHttpRequest?) {
                        super.onError(errorCode, errorMessage, id, okHttpRequest)
                        dismissProgress()
                        if (UserConfigManager.getIsTakeAll()) {
                            doTakeAll(skuModel, qty)
                        } else {
                            bindMsg(skuModel, qty)
                        }
                    }
                })
    }

    private fun playSound(playAdd: Boolean) {
        if (playAdd) {
            playAdd()
        } else {
            playMul()
        }
    }


    private val mInText: TextView by lazy {
        findViewById<TextView>(R.id.tv_sale)
    }
    private val mOutText: TextView by lazy {
        findViewById<TextView>(R.id.tv_return)
    }
    /**
     * Defaults to true, so only an explicit false blocks the return button.
     */
    private val isPurchaseOrder: Boolean by lazy {
        intent.getBooleanExtra("isPurchaseOrder", true)
    }

    /**
     * An empty setting or "固定数量" selects fixed mode, whose count defaults to "1"; any other
     * setting returns -1.
     */
    private fun getScanQty(): Int {
        val type = JustSP.getInstance().getJustSetting(QTY_TYPE_KEY)
        return if (StringUtil.isEmpty(type) || type == "固定数量") {
            StringUtil.toInt(JustSP.getInstance().getJustSetting(FIXED_QTY_KEY, "1"))
        } else {
            -1
        }
    }

    private fun showQtyDialog(skuCheckModel: SkuCheckModel) {
        val dialog = ScanQtySetDialog(this)
        // The committed text is remembered in defaultQty to prefill the next dialog, and it is
        // negated on return bills before being applied.
        dialog.setOnCommitListener { o, defaultQty: String ->
            run {
                this@PurchaseSkuScanActivity.defaultQty = defaultQty

                doAddOrDelQty(
                        skuCheckModel, if (billType === BillType.RETURN) -StringUtil.toInt(defaultQty)
                else StringUtil.toInt(defaultQty)
                )
                playEnd()
            }
        }
        dialog.show()
        // These setters run after show().
        dialog.setBillType(billType)
        dialog.setDefaultQty(defaultQty)
        dialog.bindData(skuCheckModel)
    }

    /**
     * Last quantity committed in the dialog; starts at "1".
     */
    var defaultQty = "1"
    /**
     * Resumes scanning after each handled scan.
     */
    override fun playEnd() {
        super.playEnd()
        restartPreviewAndDecode()
    }

    override fun onClick(v: View?) {
        // The return button is refused only when isPurchaseOrder is false; every other click goes
        // to the parent handler.
        if (v?.id == R.id.btn_return && !isPurchaseOrder) {
            showToast("加工单不支持退货")
            return
        }


        super.onClick(v)
    }

    /**
     * Keyed by the exact skuId string, while order lookup ignores case.
     */
    private val localCacheSkusMap = java.util.HashMap<String, SkuCheckModel>()
}
