/*
 * Hands the response, which may be null, straight to BillingDataManager's initShowStockType. The
 * status code and id are never checked.
 */
package com.tortarel.juhuotong.speed.ui.order.activity

import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.midappfeaturesmodule.model.response.StockShowSettingModel
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager

class StockShowRuleCallback : OkHttpCallback<StockShowSettingModel>() {
    override fun onResponse(code: Int, response: StockShowSettingModel?, id: Int) {
        BillingDataManager.getInstance().initShowStockType(response)
    }

}
