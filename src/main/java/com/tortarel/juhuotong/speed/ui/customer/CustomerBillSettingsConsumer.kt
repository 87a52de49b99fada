/*
 * Applies a bill-type list and a visibility flag to the customer detail fragment. It can close the
 * progress dialog, and it shows or hides the setting button. It then shows the first entry's text
 * and, in set mode, opens the account-date settings screen for that entry.
 */
package com.tortarel.juhuotong.speed.ui.customer

import android.view.View

import com.tortarel.jht.midappfeaturesmodule.model.response.customer.BillTypeModel
import com.tortarel.juhuotong.speed.ui.setting.activity.CustomerAccountDateSettingActivity
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility

import io.reactivex.rxjava3.functions.Consumer

import kotlin.Pair

class CustomerBillSettingsConsumer(
    /**
     * 是否需要关闭loading 框
     */
    private val showProgress: Boolean,
    private val detailFragment: CustomerDetailFragment,
    /**
     * true: 去设置 false: 仅读取
     */
    private val isGotSet: Boolean
) : Consumer<Pair<ArrayList<BillTypeModel>, Boolean>> {
    override fun accept(it: Pair<ArrayList<BillTypeModel>, Boolean>) {
        // The dialog is only closed when showProgress is true; otherwise the progress state is
        // left as it is.
        if (showProgress) detailFragment.dismissProgress()

        detailFragment.mBillingDateSetBtn.setNewVisibility(if (it.second) View.VISIBLE else View.GONE)
        // Only the first entry is used. An empty list yields null, so the text falls back to "无"
        // and no settings screen opens, even when isGotSet is true.
        val model = if (it.first.size > 0) it.first[0] else null
        detailFragment.mBillingDateSetText.text = (model?.billTypeText) ?: "无"

        //        如果是去设置 那走静态开启设置界面
        if (isGotSet && model != null) CustomerAccountDateSettingActivity.startActivity(
            detailFragment,
            model
        )
    }
}
