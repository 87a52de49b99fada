/*
 * Handles two kinds of results that share one counter: a level-rule list, or a pair holding
 * customer labels. Each result is copied into the activity's lists before the matching UI refresh.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.midappfeaturesmodule.model.response.CustomLevelMsg
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CustomerLabelModel
import io.reactivex.rxjava3.functions.Consumer
import java.io.Serializable
import kotlin.jvm.internal.Ref

/**
 * Class: [ArRuleConsumer]
 */
class ArRuleConsumer(
    val count: Ref.IntRef,
    val activity: AddCustomerActivity,
    private val isGotoLevelActivity: Boolean = false
) : Consumer<Serializable> {
    override fun accept(it: Serializable) {
        // The counter goes to 1 and then 2, so only the second result to arrive closes the
        // progress dialog.
        count.element++
        if (count.element == 2) {
            activity.dismissProgress()
        }
        if (it is ArrayList<*>) {
            activity.mArRuleList.clear()
            if (it.isNotEmpty()) {
                activity.mArRuleList.addAll(it as ArrayList<CustomLevelMsg>)
            }
            if (activity.mArRuleList.isNotEmpty()) {

                // Points the current selection at the item in the new list that has the same
                // level; with no match, the old selection stays.
                val findItem =
                    activity.mArRuleList.find { it.level == activity.mSelectArRule?.level }
                if (findItem != null) {
                    activity.mSelectArRule = findItem
                }
            }
            if (isGotoLevelActivity) {
                activity.gotoLevelActivity()
            }
            if (activity.mPutCusModel == null) {
                //新增
                activity.updateSelectLevelUi()
            } else {
                activity.handleEditCustomerUi()
            }
        } else {
            // Any value that is not a list is treated as the pair built by ArRulePairMapper.
            it as Pair<ArrayList<CustomerLabelModel>, String>
            val list = it.first
            if (list.isEmpty()) {
                return
            }
            // Labels are appended to both lists rather than replacing them; an empty list returns
            // above and skips the UI refresh.
            activity.mCustomerLabelList.addAll(list)
            activity.mUserBindLabelList.addAll(list)
            activity.updateSelectCustomerLabelUi()
        }
    }
}
