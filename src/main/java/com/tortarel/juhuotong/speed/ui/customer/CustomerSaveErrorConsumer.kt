/*
 * Handles a failed customer save by closing the activity's progress dialog. It then shows the
 * error message in a dialog hosted by the fragment's child fragment manager.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.old.base.BaseActivity

import io.reactivex.rxjava3.functions.Consumer

/**
 * @Description: 用户详情 保存用户信息失败回调
 *
 */
class CustomerSaveErrorConsumer(
    private val activity: BaseActivity,
    private val detailFragment: CustomerDetailFragment
) : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        activity.dismissProgress()
        // A null message becomes an empty string, so the dialog still appears.
        DFIosStyleHint.showIKnow(detailFragment.childFragmentManager, it.message ?: "")
    }
}
