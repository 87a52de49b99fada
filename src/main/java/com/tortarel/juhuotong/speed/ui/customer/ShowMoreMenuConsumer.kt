/*
 * Reacts to a Unit event by asking the list activity to show its more-options menu for one
 * customer and its list position.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.midappfeaturesmodule.model.response.customer.DistributorModel

import io.reactivex.rxjava3.functions.Consumer

/**
 * 显示更多菜单
 */
class ShowMoreMenuConsumer(
    private val activity: CustomerManagerListActivity,
    private val model: DistributorModel,
    private val position: Int
) : Consumer<Unit> {
    override fun accept(it: Unit) {
        activity.showDfMore(model, position)
    }
}
