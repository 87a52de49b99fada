/*
 * Shows a dimmed, full-width filter panel with a goods choice and a two-way delete-status choice,
 * editing a model that the confirm button passes to the callback. initViews binds the views and
 * wires click handlers, each of which changes the model and then redraws its section; it ends with
 * a full refresh. updateGood lets outside code put a chosen item in later. The refresh methods
 * read lateinit views, so they only work after initViews has run.
 */
package com.tortarel.juhuotong.speed.ui.home.popu

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tortarel.JustErp.lib.style.easypopu.BasePopup
import com.tortarel.jht.basemodule.utils.ActivityUtils
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.model.HangFilterMorePopuModel
import com.tortarel.juhuotong.speed.ui.goods.activity.ChooseGoodsOrSkuActivity

class HangFilterMorePopu(
    private val context: Context,
    private val model: HangFilterMorePopuModel?,
    private val callback: ((HangFilterMorePopuModel) -> Unit)
) : BasePopup<HangFilterMorePopu>() {
    companion object {
        @JvmStatic
        fun create(
            context: Context,
            model: HangFilterMorePopuModel,
            callback: ((HangFilterMorePopuModel) -> Unit)
        ): HangFilterMorePopu {
            // The popup works on the object returned by model.copy(), not on the caller's
            // instance, and the callback receives that copy.
            return HangFilterMorePopu(context, model.copy(), callback)
        }
    }

    /**
     * 供外界更新model
     */
    fun updateGood(name: String, iId: String?, skuId: String?) {
        model?.setGoodInfo(name, iId, skuId)
        refreshGoodUi()
    }

    override fun initAttributes() {
        // Sets the width to MATCH_PARENT and the height to WRAP_CONTENT, and dims what is behind
        // the popup to 0.4.
        setContext(context).setContentView(
            R.layout.appm_pop_hang_list_filter_more,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
            .setBackgroundDimEnable(true).setDimValue(0.4f)
    }

    private lateinit var mGoodNameLl: LinearLayout
    private lateinit var mGoodNameTv: TextView
    private lateinit var mGoodNameOptionIv: ImageView
    private lateinit var mGoodNameCloseIv: ImageView
    private lateinit var mIsDeleteNoTv: TextView
    private lateinit var mIsDeleteDeletedTv: TextView

    override fun initViews(view: View?, popup: HangFilterMorePopu?) {
        if (view == null) {
            return
        }
        mGoodNameLl = view.findViewById(R.id.good_name_ll)
        mGoodNameTv = view.findViewById(R.id.good_name_tv)
        mGoodNameOptionIv = view.findViewById(R.id.good_name_option_iv)
        mGoodNameCloseIv = view.findViewById(R.id.good_name_close_iv)
        mIsDeleteNoTv = view.findViewById(R.id.is_delete_no_tv)
        mIsDeleteDeletedTv = view.findViewById(R.id.is_delete_deleted_tv)

        // 选择商品
        mGoodNameLl.preventMultipoint().subscribe {
            // The picker starts from the current activity with request code 105, so its result
            // goes to that activity, not here. updateGood is how a choice gets back into this
            // popup.
            val intent = Intent(ActivityUtils.getCurrentActivity(), ChooseGoodsOrSkuActivity::class.java)
            ActivityUtils.getCurrentActivity()?.startActivityForResult(intent, 105)
        }

        // 删除商品名称
        mGoodNameCloseIv.preventMultipointNo()
            .subscribe {
                model?.iId = null
                model?.skuId = null
                // An empty name makes refreshGoodUi hide the close icon and show the option icon
                // again.
                model?.goodNameStr = ""
                refreshGoodUi()
            }

        // 挂单状态
        mIsDeleteNoTv.preventMultipointNo()
            .subscribe {
                model?.setDeleteStatusNo()
                refreshDeleteUi()
            }
        mIsDeleteDeletedTv.preventMultipointNo()
            .subscribe {
                model?.setDeleteStatusDelete()
                refreshDeleteUi()
            }

        // 重置
        view.findViewById<View>(R.id.reset_tv).preventMultipointNo()
            .subscribe {
                model?.setDefault()
                refreshUi()
            }

        // 确认
        view.findViewById<View>(R.id.ensure_tv).preventMultipointNo()
            .subscribe {
                // With no model, confirm only dismisses and never calls the callback.
                if (model == null) {
                    dismiss()
                    return@subscribe
                }
                callback(model)
                dismiss()
            }

        refreshUi()
    }

    private fun refreshUi() {
        // A null model leaves the views as the layout defines them.
        if (model == null) {
            return
        }
        refreshGoodUi()
        refreshDeleteUi()
    }

    private fun refreshGoodUi() {
        mGoodNameTv.text = model?.goodNameStr
        // Null and "" both count as empty. For example, "" makes the option icon VISIBLE and the
        // close icon GONE.
        val isEmpty = model?.goodNameStr.isNullOrEmpty()
        mGoodNameOptionIv.setNewVisibility(if (isEmpty) View.VISIBLE else View.GONE)
        mGoodNameCloseIv.setNewVisibility(if (isEmpty) View.GONE else View.VISIBLE)
    }

    private fun refreshDeleteUi() {
        // Exactly one status view is selected. A null model or a false status selects the "no"
        // option.
        if (model?.isDeleteStatus == true) {
            mIsDeleteNoTv.isSelected = false
            mIsDeleteDeletedTv.isSelected = true
        } else {
            mIsDeleteNoTv.isSelected = true
            mIsDeleteDeletedTv.isSelected = false
        }
    }
}
