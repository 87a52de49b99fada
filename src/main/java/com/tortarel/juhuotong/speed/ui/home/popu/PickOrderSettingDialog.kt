/*
 * Bottom-anchored dialog for editing a private copy of pick-order settings: forced or unforced
 * scanning, the isZhuScan choice, and an inspection type (yanhuoTypeEnum) shown as an on/off
 * switch plus a check-mode radio group. setSettingModel copies the caller's model, and initData
 * pushes that copy into the widgets. Both initView and setSettingModel call initData, so the
 * widgets are filled by whichever of the two runs last. After that, the switch and radio listeners
 * write straight into the copy. Commit hands the copy to onCommitListener, while close drops it.
 */
package com.tortarel.juhuotong.speed.ui.home.popu

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.tortarel.JustErp.lib.utils.com.SlideSwitch
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.midappfeaturesmodule.constant.PickOrderTypeEnum
import com.tortarel.jht.midappfeaturesmodule.constant.UserConfigManager
import com.tortarel.jht.midappfeaturesmodule.listener.OnCommitListener
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.model.YanhuoTypeEnum
import com.tortarel.juhuotong.speed.ui.home.model.PickOrderSettingModel

class PickOrderSettingDialog : DFBase() {

    private var mCloseBtn: View? = null
    private var mCommitBtn: View? = null
    private var mTip1TextView: TextView? = null
    private var mTip2TextView: TextView? = null
    private var mContentLayout: View? = null

    private var mCheckGoodsSlide: SlideSwitch? = null
    private var mScanModeGroup: RadioGroup? = null
    private var mZhuScanGroup: RadioGroup? = null
    private var mCheckModeGroup: RadioGroup? = null

    private var mSkuCheckRadio: RadioButton? = null

    private var settingModel: PickOrderSettingModel? = null
    private var pickOrderTypeEnum: PickOrderTypeEnum? = null

    /**
     * When true, the check mode is locked to COMBINE: initData and the switch's open handler both
     * select it, and initData hides the other options.
     */
    private var pickOrderReturnCombineSku = false

    var onCommitListener: OnCommitListener? = null

    override fun initView(view: View) {
        view.let {
            mCloseBtn = it.findViewById(R.id.iv_close)
            mCommitBtn = it.findViewById(R.id.btn_commit)
            mTip1TextView = it.findViewById(R.id.tv_tip1)
            mTip2TextView = it.findViewById(R.id.tv_tip2)
            mContentLayout = it.findViewById(R.id.layout_content)

            mCheckGoodsSlide = it.findViewById(R.id.switch_check_goods)
            mScanModeGroup = it.findViewById(R.id.rgroup_scan_mode)
            mZhuScanGroup = it.findViewById(R.id.rgroup_zhu_mode)
            mCheckModeGroup = it.findViewById(R.id.rgroup_check_mode)

            mSkuCheckRadio = it.findViewById(R.id.btn_sku_check)
        }

        initListener()
        initData()
    }

    private fun initListener() {
        mCloseBtn?.setOnClickListener {
            dismiss()
        }

        mCommitBtn?.setOnClickListener {
            onCommitListener?.onCommit(settingModel, "验货设置")
            dismiss()
        }

        // Opening the switch picks a default check mode. Closing it sets the type to NONE, which
        // is the value initData reads as switched off.
        mCheckGoodsSlide?.setSlideListener(object : SlideSwitch.SlideListener {
            override fun open() {
                mContentLayout?.visibility = View.VISIBLE
                if (pickOrderReturnCombineSku) {
                    mCheckModeGroup?.check(R.id.btn_combine_check)
                    settingModel?.yanhuoTypeEnum = YanhuoTypeEnum.COMBINE
                } else {
                    settingModel?.yanhuoTypeEnum = YanhuoTypeEnum.SKUID
                    mCheckModeGroup?.check(R.id.btn_sku_check)
                }
            }

            override fun close() {
                // With compulsory inspection on, a close is undone by setting the switch back on,
                // so the type is never set to NONE here.
                if (UserConfigManager.isCompulsionInspection) {
                    JhtDialog.showTip(activity, "已启用强制验货模式，如需关闭请联系管理员")
                    mCheckGoodsSlide?.setState(true, false)
                } else {
                    mContentLayout?.visibility = View.GONE
                    settingModel?.yanhuoTypeEnum = YanhuoTypeEnum.NONE
                }
            }
        })

        mScanModeGroup?.setOnCheckedChangeListener(checkChangeListener)
        mZhuScanGroup?.setOnCheckedChangeListener(checkChangeListener)
        mCheckModeGroup?.setOnCheckedChangeListener(checkChangeListener)
    }

    /**
     * One listener serves all three groups and branches only on checkedId, so each button id must
     * be unique across the groups. Calls to check() from initData also fire it, writing the same
     * values back into the model.
     */
    private val checkChangeListener = RadioGroup.OnCheckedChangeListener { group, checkedId ->
        when (checkedId) {
            R.id.btn_force -> settingModel?.isForceScanMode = true
            R.id.btn_un_force -> settingModel?.isForceScanMode = false
            R.id.btn_zhu -> settingModel?.isZhuScan = true
            R.id.btn_much -> settingModel?.isZhuScan = false

            R.id.btn_combine_check -> settingModel?.yanhuoTypeEnum = YanhuoTypeEnum.COMBINE
            R.id.btn_sku_check -> settingModel?.yanhuoTypeEnum = YanhuoTypeEnum.SKUID
            R.id.btn_fzm_or_pack_check -> settingModel?.yanhuoTypeEnum = YanhuoTypeEnum.FUZHUMA
        }
    }

    fun setSettingModel(settingModel: PickOrderSettingModel?, pickOrderReturnCombineSku: Boolean, pickOrderTypeEnum: PickOrderTypeEnum) {
        // A fastjson serialize-and-parse round trip gives a separate object, so edits made in the
        // dialog reach the caller only through the commit callback.
        this.settingModel = JSON.parseObject(JSON.toJSONString(settingModel), PickOrderSettingModel::class.java)
        // For example, with compulsory inspection on and an incoming type of NONE, the copy
        // becomes SKUID, so initData shows the switch on. This test reads the parameter, not the
        // copy.
        if (UserConfigManager.isCompulsionInspection) {
            if (settingModel?.yanhuoTypeEnum == YanhuoTypeEnum.NONE) {
                this.settingModel?.yanhuoTypeEnum = YanhuoTypeEnum.SKUID
            }
        }
        this.pickOrderTypeEnum = pickOrderTypeEnum
        this.pickOrderReturnCombineSku = pickOrderReturnCombineSku
        initData()
    }

    private fun initData() {
        // This block runs only after initView has found the switch and a model has been set.
        mCheckGoodsSlide?.let {
            settingModel?.apply {
                it.setState(this.yanhuoTypeEnum != YanhuoTypeEnum.NONE, false)
                mContentLayout?.visibility =
                        if (this.yanhuoTypeEnum == YanhuoTypeEnum.NONE) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                mScanModeGroup?.check(if (this.isForceScanMode) R.id.btn_force else R.id.btn_un_force)
                mZhuScanGroup?.check(if (this.isZhuScan) R.id.btn_zhu else R.id.btn_much)

                // FUZHUMA and COMBINE map to their own buttons, and any other non-NONE type maps
                // to the SKU button.
                if (this.yanhuoTypeEnum != YanhuoTypeEnum.NONE) mCheckModeGroup?.check(
                    if (this.yanhuoTypeEnum == YanhuoTypeEnum.FUZHUMA) R.id.btn_fzm_or_pack_check
                    else if (this.yanhuoTypeEnum == YanhuoTypeEnum.COMBINE) R.id.btn_combine_check
                    else R.id.btn_sku_check
                )
            }
        }

        // This runs even before the views exist, so the COMBINE override reaches the model either
        // way. It assumes children 0 and 1 are the options to hide and child 2 is the combine
        // button, whose margins are cleared once it stands alone.
        if (settingModel?.yanhuoTypeEnum != YanhuoTypeEnum.NONE) {
            if (pickOrderReturnCombineSku) {
                mCheckModeGroup?.check(R.id.btn_combine_check)
                mCheckModeGroup?.getChildAt(0)?.visibility = View.GONE
                mCheckModeGroup?.getChildAt(1)?.visibility = View.GONE
                settingModel?.yanhuoTypeEnum = YanhuoTypeEnum.COMBINE
                val params = mCheckModeGroup?.getChildAt(2)?.layoutParams as ViewGroup.MarginLayoutParams?
                params?.setMargins(0, 0, 0, 0)
            }
        }

        // For transfer orders, the same controls are relabelled for picking instead of inspection.
        if (pickOrderTypeEnum == PickOrderTypeEnum.TRANSFER_ORDER) {
            mTip1TextView?.text = "扫描拣货模式"
            mTip2TextView?.text = "拣货类型"
            mSkuCheckRadio?.text = "商品编码拣货"
        }
    }

    override fun createView(): Int {
        return R.layout.dialog_pick_order_setting
    }

    /**
     * Full width, content height, pinned to the bottom with a slide animation.
     */
    override fun setDialogParams(window: Window) {
        super.setDialogParams(window)

        window.apply {
            val wlp = attributes
            wlp.gravity = Gravity.BOTTOM
            // 设置窗口动画
            wlp.windowAnimations = R.style.anim_bottom_top_250
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes = wlp
        }
    }
}
