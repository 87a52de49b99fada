/*
 * Shows two choices for how customer arrears are displayed in the shared single-choice screen,
 * then saves the chosen one. The companion supplies the options and any existing selection. On
 * confirm, handleEnsure turns the selection into two flags for SettingApi and reports the outcome
 * through changeStatus.
 */
package com.tortarel.juhuotong.speed.ui.setting.activity

import android.app.Activity
import com.tortarel.jht.basemodule.dialog.SingleChoseModelActivity
import com.tortarel.jht.basemodule.model.DFModelBeanImpl
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi

/**
 * desc   : 客户欠款显示设置
 */

class CustomerArDisplaySettingsActivity : SingleChoseModelActivity() {

    companion object {
        @JvmStatic
        fun startActivityForResult(activity: BaseActivity, selectModel: DFModelBeanImpl?) {
            // Each option uses the same text as both id and label. handleEnsure matches on idStr,
            // so those comparisons must be changed together with these strings.
            startActivityForResult(
                activity,
                CustomerArDisplaySettingsActivity::class.java,
                "客户欠款显示设置",
                arrayListOf(
                    DFModelBeanImpl("累计欠款-账户余额", "累计欠款-账户余额"),
                    DFModelBeanImpl("累计欠款-账户余额-未发货余款", "累计欠款-账户余额-未发货余款")
                ),
                selectModel,
                ""
            )
        }
    }

    /**
     * With no selection it reports false and makes no request. Otherwise the first flag is true
     * only for the first option and the second flag only for the second option, so a selection
     * matching neither sends false for both.
     */
    override fun handleEnsure(changeStatus: ((Boolean) -> Unit)?) {
        if (selectModel == null) {
            changeStatus?.invoke(false)
            return
        }
        showProgress()
        SettingApi.saveCustomerArDisplaySet(
            selectModel!!.idStr == "累计欠款-账户余额",
            selectModel!!.idStr == "累计欠款-账户余额-未发货余款"
        ).autoDispose2MainE(this)
            .subscribe(
                {
                    // RESULT_OK is set, but the screen is not finished here.
                    changeStatus?.invoke(true)
                    dismissProgress()
                    showToast("设置成功")
                    setResult(Activity.RESULT_OK)
                },
                {
                    changeStatus?.invoke(false)
                    dismissProgress()
                    showToast(it.message)
                })
    }
}
