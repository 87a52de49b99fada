/*
 * Creates and shows the pick-order screen's dialogs and popups for the activity it wraps,
 * forwarding each user choice to an OnCommitListener as a value plus a tag string naming the
 * action. The sort popup and the more-menu are built once and reused; the settings,
 * PickOrderLIdDialog, goods, confirm and part-shipment dialogs are built fresh per call and
 * configured through Bundle arguments before show. Switching goods takes two steps:
 * showGoodsDialog collects replacement SKUs, then showIsSwitchSkuDialog asks for confirmation.
 * Anything shown through supportFragmentManager is skipped when activity is null.
 */
package com.tortarel.juhuotong.speed.ui.home.activity.pickorder

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.tortarel.JustErp.lib.style.view.BottomItemWindow
import com.tortarel.JustErp.lib.style.view.numkeyboard.InputWindow
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.midappfeaturesmodule.constant.PickOrderTypeEnum
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.DropMenuPopu
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.jht.midappfeaturesmodule.model.response.order.SentResultModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.ColorSkusModel
import com.tortarel.jht.midappfeaturesmodule.model.response.sku.SkuCheckModel
import com.tortarel.juhuotong.speed.model.PeidanSortEnum
import com.tortarel.juhuotong.speed.model.YanhuoTypeEnum
import com.tortarel.juhuotong.speed.ui.home.model.PickOrderSettingModel
import com.tortarel.juhuotong.speed.ui.home.popu.ChangeSkuConfirmDialog
import com.tortarel.juhuotong.speed.ui.home.popu.GoodsPopu
import com.tortarel.juhuotong.speed.ui.home.popu.PickOrderLIdDialog
import com.tortarel.juhuotong.speed.ui.home.popu.PickOrderSettingDialog

class PickOderDialogHelper(
    private val activity: BaseActivity?,
    private val onCommitListener: OnCommitListener?
) {

    /**
     * Kept across calls so each popup and its click listener are created only on first use.
     */
    private var mSortDialog: DropMenuPopu? = null
    private var mMenuDialog: BottomItemWindow? = null
    private var mSettingDialog: PickOrderSettingDialog? = null


    fun showSortDialog(
        dimView: ViewGroup,
        anchor: View,
        sortEnum: PeidanSortEnum?
    ) {
        if (mSortDialog == null) {
            mSortDialog = DropMenuPopu(activity)
            mSortDialog!!.setOnItemClickListener { itemSelected, _ ->
                onCommitListener?.onCommit(itemSelected, "商品排序")
            }
        }
        // Items and the checked entry are reapplied on every call, so the highlight follows the
        // sortEnum passed now; a null sortEnum passes a null checked tag.
        mSortDialog!!.initItems(PeidanSortEnum.SORT_BY_STOCK.tag, PeidanSortEnum.SORT_BY_IID.tag, PeidanSortEnum.SORT_BY_BIN.tag)
        mSortDialog!!.addDimView(dimView)
        mSortDialog!!.setCheckItem(sortEnum?.tag)
        mSortDialog!!.getmEasyPopup()?.showAsDropDown(anchor)
    }

    fun showMenuDialog(mPickOrderTypeEnum: PickOrderTypeEnum) {
        // The menu is built only once, so its items are fixed by the type given on the first call;
        // a later call with another type reuses that first menu.
        if (mMenuDialog == null && null != activity) {
            mMenuDialog = BottomItemWindow(
                activity,
                object : BottomItemWindow.OnItemClickListener {
                    override fun onItemClick(item: String?) {
                        // Any item other than the reset item is reported with the cancel tag.
                        onCommitListener?.onCommit(item, if (item == "重置") "重置配货" else "取消配货发送请求")
                    }

                    override fun onItemLongClick(item: String?): Boolean {
                        return false
                    }
                },
                *(if (mPickOrderTypeEnum == PickOrderTypeEnum.SALE_ORDER)
                    arrayOf("重置", "取消配货")
                else arrayOf("重置"))
            ).showTopTip("更多")
            // Colors the cancel item red; that item exists only in the sale-order menu.
            mMenuDialog?.getItemTextView("取消配货")?.setTextColor(Color.parseColor("#FF5F5F"))
        }
        mMenuDialog?.show()
    }

    fun showSettingDialog(
        settingModel: PickOrderSettingModel?, pickOrderReturnCombineSku: Boolean,
        pickOrderTypeEnum: PickOrderTypeEnum
    ) {
        // A new dialog each call, so it always reflects the settingModel passed in.
        mSettingDialog = PickOrderSettingDialog()
        mSettingDialog!!.onCommitListener = onCommitListener
        mSettingDialog!!.setSettingModel(settingModel, pickOrderReturnCombineSku, pickOrderTypeEnum)
        activity?.supportFragmentManager?.run {
            mSettingDialog!!.show(this, "PickOrderSettingDialog")
        }
    }

    fun showLcIdDialog(failedMsg: SentResultModel.FailedMsg) {
        val lidDialog = PickOrderLIdDialog()
        val bundle = Bundle()
        bundle.putSerializable("failedMsg", failedMsg)
        lidDialog.arguments = bundle
        lidDialog.setOnCommitListener(onCommitListener)
        activity?.supportFragmentManager?.run {
            lidDialog.show(this, "lcIdDialog")
        }
    }

    /**
     * 商品切换
     */
    fun showGoodsDialog(
        colorSkusModels: ArrayList<ColorSkusModel>,
        skuCheckModel: SkuCheckModel?,
        mYanhuoTypeEnum: YanhuoTypeEnum?
    ) {
        // Quantity that may move to the new SKU. For any type other than NONE, including null, it
        // is checkedQty minus allocated_qty parsed as Int (10 checked, "4" allocated gives 6), or
        // 0 without a SKU. With NONE it is checkedQty, or null without a SKU.
        val maxNum =
            if (mYanhuoTypeEnum != YanhuoTypeEnum.NONE)
                if (skuCheckModel != null) skuCheckModel.checkedQty - StringUtil.toInt(skuCheckModel.allocated_qty) else 0
            else skuCheckModel?.checkedQty
        var popu: GoodsPopu? = GoodsPopu()
        // Dropped on dismiss; the commit handler dereferences popu with !! and so relies on
        // running while the popup is still showing.
        popu!!.setOnDismissListener { popu = null }
        popu!!.setOnCommitClickListener { v ->
            val selectedData = popu!!.selectedData
            // A null selection is treated as picking more than the allowed quantity, and an empty
            // one as picking nothing.
            if (selectedData == null) {
                activity?.showToast("选择的商品数量不能大于配货数")
            } else {
                if (selectedData.isEmpty()) {
                    activity?.showToast("请选择改码商品")
                } else {
                    showIsSwitchSkuDialog(
                        selectedData as java.util.ArrayList<SkuCheckModel>,
                        skuCheckModel,
                        maxNum
                    )
                    popu!!.dismiss()
                }
            }
        }
        val bundle = Bundle()
        bundle.putSerializable("allData", colorSkusModels)
        // maxNum is passed as switchSkuQty, and the same value appears in the confirmation text.
        bundle?.putSerializable("popuIndex", GoodsPopu.PEIFAHUO_SWITCH_SKU)
        bundle?.putSerializable("switchedSkuId", skuCheckModel?.skuId)
        bundle?.putSerializable("switchSkuQty", maxNum)
        popu?.arguments = bundle
        activity?.supportFragmentManager?.run {
            popu?.show(this, "tag")
        }
    }

    private fun showIsSwitchSkuDialog(
        selectedData: java.util.ArrayList<SkuCheckModel>,
        originalSku: SkuCheckModel?,
        switchSkuQty: Int?
    ) {
        // Builds one line per chosen SKU; properties "Red M" with 3 checked gives "Red M（3件）"
        // followed by a newline.
        var showMsg = ""
        selectedData.forEach {
            val properties = it.propertiesValue
            val num = it.checkedQty
            showMsg += "$properties（${num}件）\n"
        }
        val dialog = ChangeSkuConfirmDialog()
        val bundle = Bundle()
        bundle.putString(
            "originalSku",
            (originalSku?.propertiesValue ?: "") + "（" + switchSkuQty + "件）"
        )
        bundle.putString("showMsg", showMsg)
        bundle.putSerializable("selectedData", selectedData)
        dialog.arguments = bundle
        dialog.setCallBack(onCommitListener)
        activity?.supportFragmentManager?.run {
            dialog.show(this, "ChangeSkuConfirmDialog")
        }
    }

    /**
     * This onCommitListener parameter shadows the constructor one, so input goes only to the
     * listener passed here, with an empty tag.
     */
    fun showCheckQtyDialog(mPickOrderTypeEnum: PickOrderTypeEnum, onCommitListener: OnCommitListener?) {
        val mInputWindow = InputWindow(activity, null)
        mInputWindow.apply()
        mInputWindow.setPointText("")
        mInputWindow.init(
            "数量",
            "请输入需" + ((if ((mPickOrderTypeEnum == PickOrderTypeEnum.SALE_ORDER)) "配货" else "拣货")) + "数量"
        )
        mInputWindow.setTipViewVisible(false)
        mInputWindow.showAtLocation(activity?.window?.peekDecorView(), Gravity.BOTTOM, 0, 0)
        mInputWindow.setOnCommitListener { text ->
            if (!StringUtil.isEmpty(text)) {
                onCommitListener?.onCommit(text, "")
            }
        }
    }

    fun showZeroCheckDialog(onCommitListener: OnCommitListener?) {
        // Confirm dialog for a zero inspected quantity; only the sure button calls onCommit,
        // passing an empty value and tag.
        JhtDialog(activity).setType(JhtDialog.TYPE.CONFIRM)
            .setContent("当前验货数量为0，是否确认直接发货?")
            .setCancelText("继续验货")
            .setSureText("确认发货")
            .setOnSureClickListener {
                onCommitListener?.onCommit("", "")
            }.hideCloseBtn()
            .show()
    }

    fun showConfirmPartSentDialog(pickTypeEnum: YanhuoTypeEnum?,
                                  partSentSkus: ArrayList<SkuCheckModel>,
                                  isPartSentOrder: Boolean?,
                                  onCommitListener: OnCommitListener?) {
        val partSentDialog = PartSentConfirmDialog()
        val bundle = Bundle()
        bundle.putSerializable("partSentSkus", partSentSkus)
        bundle.putSerializable("pickTypeEnum",  pickTypeEnum)
        // Stored as a nullable Boolean; PartSentConfirmDialog reads it with getBoolean and a false
        // default, so null counts as false.
        bundle.putSerializable("isPartSentOrder", isPartSentOrder)
        partSentDialog.arguments = bundle
        partSentDialog.callBack = onCommitListener
        activity?.supportFragmentManager?.let {
            partSentDialog.show(it, "分批发货")
        }
    }
}
