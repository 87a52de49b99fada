/*
 * Handles the two buttons of the customer-limit hint. The left button reads the shared flag filled
 * by MergeTaskEffectiveBiFunction. If that flag is set, it shows a follow-up hint; if not, it
 * requests the gift and routes the result to ReceiveSuccessConsumer or ReceiveErrorConsumer. The
 * right button calls shareWechatKefu.
 */
package com.tortarel.juhuotong.speed.ui.customer

import com.tortarel.jht.basemodule.base.BaseFragment
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.model.response.config.BenefitsModel
import com.tortarel.jht.midappfeaturesmodule.netservice.config.AdminApi
import com.tortarel.jht.midappfeaturesmodule.utils.WeChatManager
import kotlin.jvm.internal.Ref

/**
 * Class: [ReceiveTaskCallback]
 * Description: 领取档口版，处理用户点击
 */
class ReceiveTaskCallback(
    private val isTaskEffective: Ref.BooleanRef,
    private val context: Any
) : DFIosStyleHint.Callback {
    override fun leftClick() {
        if (isTaskEffective.element) {
            //已领取成功
            val supportFm = if (context is BaseActivity) {
                context.supportFragmentManager
            } else {
                (context as BaseFragment).childFragmentManager
            }
            // This hint is shown instead of a new request when the gift is already effective; its
            // right button goes to KefuShareCallback.
            DFIosStyleHint.showNow(
                supportFm,
                "档口版3天已领取，如需继续使用请购买档口版/高阶版。",
                "",
                "联系购买",
                KefuShareCallback(),
                true
            )
        } else {
            // Loading starts on the current activity, and both result consumers call stopLoading,
            // so each outcome of the request closes it.
            DialogJst.startLoading(ActivityUtils.getCurrentActivity())
            // The subscription is scoped to the activity or, for a fragment, to its
            // viewLifecycleOwner rather than the fragment itself.
            AdminApi.finishTaskGift(
                BenefitsModel.getNewModel(
                    "领取档口版3天",
                    "3",
                    "生效"
                )
            )
                .autoDispose2MainE(if (context is BaseActivity) context else (context as BaseFragment).viewLifecycleOwner)
                .subscribe(ReceiveSuccessConsumer(context), ReceiveErrorConsumer)
        }
    }

    override fun rightClick() {
        WeChatManager.getInstance().shareWechatKefu()
    }

}
