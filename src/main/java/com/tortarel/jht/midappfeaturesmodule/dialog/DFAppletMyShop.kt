/*
 * A bottom dialog that lets the user claim a mini-program shop or, once it is claimed, open the
 * mini program, share a shop-code poster, or jump to a customer list screen. The boolean passed
 * through newInstance's bundle picks the mode, and changBottomUi draws the matching buttons. A
 * successful claim flips the flag in place and redraws the bottom area without reopening the
 * dialog. The network calls show a loading indicator and are bound to viewLifecycleOwner through
 * autoDispose2MainE.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.rxjava.RxBus
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.R
import com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble.BubbleLayout
import com.tortarel.jht.midappfeaturesmodule.event.BenefitsEvent
import com.tortarel.jht.midappfeaturesmodule.netservice.config.SettingApi
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent
import com.tortarel.jht.midappfeaturesmodule.utils.WeChatManager

class DFAppletMyShop : DFBase() {

    /**
     * Views are looked up lazily through requireView(), so they may only be touched once the view
     * exists (from initView onward). Touching one earlier throws.
     */
    private val mCloseIv by lazy {
        requireView().findViewById<ImageView>(R.id.close_iv)
    }
    private val mSaveTv by lazy {
        requireView().findViewById<TextView>(R.id.save_tv)
    }
    private val mShareTv by lazy {
        requireView().findViewById<TextView>(R.id.share_tv)
    }
    private val mShareAfterShowBl by lazy {
        requireView().findViewById<BubbleLayout>(R.id.share_after_show_bl)
    }
    private val mShareAfterShowOptionLl by lazy {
        requireView().findViewById<LinearLayout>(R.id.share_after_show_option_ll)
    }

    /* 是否领取过小程序 */
    private var mIsCollectApplet: Boolean = false

    override fun createView(): Int {
        return R.layout.midm_df_applet_my_shop
    }

    /**
     * Makes the window full width and content height, pins it to the bottom edge, and applies the
     * bottom-to-top animation style.
     */
    override fun setDialogParams(window: Window) {
        val dialogParams = window?.attributes;
        dialogParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogParams?.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogParams?.gravity = Gravity.BOTTOM;
        dialogParams?.windowAnimations = R.style.anim_bottom_top_250
        window?.attributes = dialogParams;
    }

    override fun initView(view: View) {
        UMengEvent.showDFAppletMyShop("")
        // If the key is missing (newInstance was given null), the flag is false and the dialog
        // opens in claim mode.
        mIsCollectApplet = arguments?.getBoolean("isCollectApplet") ?: false
        changBottomUi()
        mCloseIv.setOnClickListener {
            dismiss()
        }
        // The mini-program path carries the current user's id from UserInfoManager.getUCoId() as
        // supplierCoId.
        mSaveTv.preventMultipoint().autoDispose2MainE(viewLifecycleOwner).subscribe {
            WeChatManager.getInstance().gotoApplet("pages/index/index?supplierCoId=" + UserInfoManager.getUCoId() + "&fromType=APP");
            UMengEvent.showDFAppletMyShop("跳转到小程序")
        }
        // The flag is read on each tap because getCollectApplet can flip it while the dialog is
        // open. A first tap claims the shop, and a later tap shares.
        mShareTv.preventMultipoint(viewLifecycleOwner).subscribe {
            if (mIsCollectApplet) {
                getShare()
                UMengEvent.showDFAppletMyShop("分享店铺码")
            } else {
                getCollectApplet()
                UMengEvent.showDFAppletMyShop("领取店铺")
            }
        }
        mShareAfterShowOptionLl.preventMultipoint().autoDispose2MainE(viewLifecycleOwner).subscribe {
            context?.let {
                // The target activity is loaded by class name at click time, so a missing class
                // throws ClassNotFoundException here rather than failing at compile time.
                val intent = Intent(it, Class.forName("com.tortarel.juhuotong.speed.ui.customer.CustomerManagerListActivity"))
                it.startActivity(intent)
            }
            dismiss();
        }
    }

    /**
     * 设置底部布局状态
     */
    private fun changBottomUi() {
        // Claimed state shows the save button and the bubble and labels the main button for
        // sharing. Unclaimed state hides both and labels it for claiming.
        if (mIsCollectApplet) {
            mSaveTv.setNewVisibility(View.VISIBLE)
            mShareAfterShowBl.setNewVisibility(View.VISIBLE)
            mShareTv.text = "分享店铺码"
        } else {
            mSaveTv.setNewVisibility(View.GONE)
            mShareAfterShowBl.setNewVisibility(View.GONE)
            mShareTv.text = "领取店铺"
        }
    }

    /* 获取分享图片 */
    private fun getShare() {
        // Needs both the activity for the loading indicator and the dialog for its window, so
        // nothing happens if either is gone.
        if (activity != null && dialog != null) {
            DialogJst.startLoading(activity)
            val point = Point()
            dialog!!.window!!.windowManager.defaultDisplay.getSize(point)
            SettingApi.getMpCode()
                .map {
                    val qrCodeBitmap = it.getQrCodeBitmap()
                    // The first value records whether a bitmap was produced, so the subscriber
                    // branches on it and shows a retry toast when no image came back.
                    Pair(qrCodeBitmap != null, qrCodeBitmap)
                }
                .autoDispose2MainE(viewLifecycleOwner)
                .subscribe({
                    DialogJst.stopLoading()
                    if (it.first) {
                        // The response can arrive after the fragment detaches. Without this check,
                        // requireActivity on the next line would throw.
                        if (activity == null) return@subscribe
                        // Opens the poster dialog with the bitmap, then closes this one.
                        DFAppletMyShopPosters.showNow((requireActivity() as BaseActivity).supportFragmentManager, it.second)
                        dismiss()
                    } else {
                        ToastUtil.getInstance().showToast("获取店铺码失败，请重试")
                    }
                }, {
                    DialogJst.stopLoading()
                    // A null error message falls back to an empty string.
                    ToastUtil.getInstance().showToast(it.message ?: "")
                })
        }
    }


    /* 领取店铺 */
    private fun getCollectApplet() {
        if (activity != null && dialog != null) {
            DialogJst.startLoading(activity)
            SettingApi.getReceiveAppletShop().autoDispose2MainE(viewLifecycleOwner)
                .subscribe({
                    // Posts a BenefitsEvent on RxBus so other subscribers learn the shop was
                    // opened.
                    RxBus.get().post(BenefitsEvent("开通小程序店铺"))
                    DialogJst.stopLoading()
                    ToastUtil.getInstance().showSuccess("领取成功")
                    // Setting the flag and redrawing switches the same button to sharing, so the
                    // next tap goes to getShare.
                    mIsCollectApplet = true
                    changBottomUi()
                }, {
                    DialogJst.stopLoading()
                    ToastUtil.getInstance().showToast(it.message ?: "")
                })
        }
    }

    companion object {
        /**
         * @param isCollectApplet 是否领取过小程序
         */
        @JvmStatic
        fun newInstance(
            isCollectApplet: Boolean?
        ): DFAppletMyShop {
            val bundle = Bundle()
            // The key is written only for a non-null argument. Null leaves it absent, so initView
            // defaults to false.
            isCollectApplet?.let {
                bundle.putBoolean("isCollectApplet", isCollectApplet)
            }
            val f = DFAppletMyShop().apply {
                arguments = bundle
            }
            return f
        }
    }

}
