package com.tortarel.juhuotong.speed.ui.home.activity

import android.os.Bundle
import com.tortarel.jht.midappfeaturesmodule.model.response.DrpModel

/**
 * 商品换绑: the goods binding screen (BindCusSkuIdActivity) for the purchaser that the "drpId"
 * extra names instead of the billing one.
 */
class PurchaseSkuChangeBindActivity : BindCusSkuIdActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        drpModel = DrpModel(intent.getStringExtra("drpId") ?: "", "商品换绑")
        super.onCreate(savedInstanceState)
    }
}
