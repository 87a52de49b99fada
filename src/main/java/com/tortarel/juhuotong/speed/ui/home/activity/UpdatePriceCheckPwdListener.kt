/*
 * Opens SkuUpdatePriceDialog for one row of SkuBillingActivity once the price password check
 * succeeds, then writes the committed price back. A null model skips the dialog, and a failed
 * check does nothing.
 */
package com.tortarel.juhuotong.speed.ui.home.activity

import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.jht.midappfeaturesmodule.utils.PricePwdCheckHelper
import com.tortarel.juhuotong.speed.ui.home.popu.SkuUpdatePriceDialog

class UpdatePriceCheckPwdListener(
    private val model: SkuCheckModel?,
    private val activity: SkuBillingActivity,
    private val position: Int
) : PricePwdCheckHelper.OnCheckPwdSuccessListener {

    override fun onCheckPwdSuccess() {
        if (model == null) return
        val dialog = SkuUpdatePriceDialog(activity)
        // Only price and fixedPriceDesc are copied into the existing model; the row at position is
        // redrawn and the committed object goes to addSkuToMap.
        dialog.setOnCommitListener { obj, flag ->
            val skuData = obj as SkuCheckModel
            model.apply {
                price = skuData.price
                fixedPriceDesc = skuData.fixedPriceDesc
            }
            activity.mAdapter.notifyItemChanged(position)
            activity.addSkuToMap(skuData)
        }
        dialog.show()
        dialog.bindData(model)
    }

    override fun onCheckPwdFail() {
    }
}
