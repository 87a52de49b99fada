/*
 * Handles a successful customer save. It closes the progress dialog and shows a toast. It then
 * writes the one changed field back into the fragment's cached model and refreshes the matching
 * UI. The field is chosen by the first non-null value among enable, levelStr,
 * logisticsCompanyModel and owner, and if all of them are null the picture list is applied.
 */
package com.tortarel.juhuotong.speed.ui.customer

import android.app.Activity

import com.tortarel.jht.basemodule.model.ShowImageModel
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.midappfeaturesmodule.model.response.LogisticsCompanyModel
import com.tortarel.jht.midappfeaturesmodule.model.response.UserModel

import io.reactivex.rxjava3.functions.Consumer

import java.util.ArrayList

/**
 * 用户保存结果回调处理
 */
class CustomerSaveResultConsumer(
    /**
     * 父 Activity， 用于关闭 dialog
     */
    private val activity: BaseActivity,
    /**
     * 启用状态变更，和其他状态冲突
     */
    private val enable: Boolean?,
    private val detailFragment: CustomerDetailFragment,
    /**
     * 会员级别
     */
    private val levelStr: String?,
    private val logisticsCompanyModel: LogisticsCompanyModel?,
    private val owner: UserModel?,
    /**
     * 图片列表
     */
    private val picList: ArrayList<ShowImageModel>?
) : Consumer<Any> {
    override fun accept(it: Any) {
        activity.dismissProgress()
        var tips = "修改成功"
        // 是变更启用状态
        if (enable != null) {
            if (enable) {
                tips = "启用成功"
            } else {
                tips = "客户已停用"
            }
        }
        ToastUtil.getInstance().showToast(tips)

        // Only the first non-null branch runs. For example, passing both enable and levelStr
        // updates the enabled state but leaves the level unchanged in the model.
        if (enable != null) {
            // The value is stored as the string "true" or "false".
            detailFragment.mModel?.enabled = enable.toString()
            detailFragment.refreshCusEnable()
        } else if (levelStr != null) {
            detailFragment.mModel?.level = levelStr
            detailFragment.refreshUi(detailFragment.mModel!!)
            detailFragment.refreshCustomerLevelUi()
        } else if (logisticsCompanyModel != null) {
            detailFragment.mModel?.lcId = logisticsCompanyModel.lcId
            detailFragment.mModel?.logisticsCompany = logisticsCompanyModel.logisticsCompany
            detailFragment.refreshUi(detailFragment.mModel!!)
            // Returning here skips setResult, so logistics and owner changes do not set RESULT_OK
            // on the activity.
            return
        } else if (owner != null) {
            detailFragment.mModel?.ownerId = owner.id
            detailFragment.mModel?.ownerName = owner.name
            detailFragment.refreshUi(detailFragment.mModel!!)
            return
        } else {
            // Clearing first replaces the selection instead of appending to it. A null or empty
            // picList leaves the selection empty.
            detailFragment.mSelectImageModel.clear()
            //            如果添加了照片了
            if (!picList.isNullOrEmpty()) {
                detailFragment.mSelectImageModel.addAll(picList)
            }
            //            显示图片选择后效果
            detailFragment.refreshPicTv()
        }
        // This is reached only for enable, level and picture changes.
        activity.setResult(Activity.RESULT_OK)
    }
}
