/*
 * Carries an order id and an add type; ModifyOrderActivity posts it as a sticky event.
 */
package com.tortarel.juhuotong.speed.ui.modifyorder

import com.tortarel.jht.midappfeaturesmodule.constant.StocktakingAddTypeEnum

data class PanDianModifyFEvent(val id: String, val addType: StocktakingAddTypeEnum)
