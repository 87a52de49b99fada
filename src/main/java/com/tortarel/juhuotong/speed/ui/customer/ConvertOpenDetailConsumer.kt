/*
 * On each accepted event, opens the order detail screen for the row's oId, started for a result
 * from the given fragment. Rows built with isBeginArStatus true are skipped here.
 * ConvertBeginArToastConsumer acts only on the opposite flag, so wiring both to the same click
 * gives each row exactly one reaction.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerClearAccountListItemModel
import com.tortarel.juhuotong.speed.ui.home.activity.OrderDetailActivity

import io.reactivex.rxjava3.functions.Consumer

/**
 * 进入详情
 */
class ConvertOpenDetailConsumer(
    isBeginArStatus: Boolean,
    fragment: CustomerClearAccountListFragment,
    item: CustomerClearAccountListItemModel
) : Consumer<Unit> {
    private val isBeginArStatus: Boolean
    private val fragment: CustomerClearAccountListFragment
    private val item: CustomerClearAccountListItemModel
    override fun accept(unit: Unit) {
        if (isBeginArStatus) {
            return
        }
        OrderDetailActivity.startActivityForResult(fragment, item.oId)
    }

    init {
        this.isBeginArStatus = isBeginArStatus
        this.fragment = fragment
        this.item = item
    }
}
