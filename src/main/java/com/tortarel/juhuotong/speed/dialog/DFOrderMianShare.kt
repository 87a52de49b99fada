/*
 * Bottom dialog that fetches a customer-specific QR code from WechatApi, loads it as a bitmap into
 * mOfficialIv, and lets the user share a snapshot of the mShowRl layout as a picture through
 * WechatShareManager. Callers open it through the companion showNow, which supplies cusId and
 * cusName as arguments. The loaded bitmap is kept in officialBitmap, so a tap on the QR image only
 * starts a new request while no bitmap is stored. The bitmap is recycled when the view is
 * destroyed.
 */
package com.tortarel.juhuotong.speed.dialog

import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.model.TextMoreStyle
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.glide.GlideUtils
import com.tortarel.jht.basemodule.utils.kotlin.getBitMap
import com.tortarel.jht.basemodule.utils.kotlin.setMoreStyle
import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.other2Main
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.netservice.wechat.WechatApi
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent
import com.tortarel.jht.midappfeaturesmodule.utils.WechatShareManager
import com.tortarel.juhuotong.speed.R

class DFOrderMianShare : DFBase() {

    /**
     * Read lazily from the arguments set by showNow; missing arguments give an empty string, which
     * is still sent in the QR request.
     */
    private val cusId: String by lazy { arguments?.getString("cusId") ?: "" }
    private val cusName: String by lazy { arguments?.getString("cusName") ?: "" }

    /**
     * Views are resolved on first access through requireView, so they must not be touched before
     * the view exists.
     */
    private val mCloseIv: ImageView by lazy { requireView().findViewById(R.id.close_iv) }
    private val mExampleTv: TextView by lazy { requireView().findViewById(R.id.example_tv) }
    private val mShowRl: ConstraintLayout by lazy { requireView().findViewById(R.id.show_rl) }
    private val mOfficialIv: ImageView by lazy { requireView().findViewById(R.id.official_iv) }
    private val mNameTv: TextView by lazy { requireView().findViewById(R.id.name_tv) }
    private val mShareLl: LinearLayout by lazy { requireView().findViewById(R.id.share_ll) }

    /**
     * Holds the last loaded QR bitmap; null means no load has succeeded, and the QR image click
     * checks this before retrying.
     */
    private var officialBitmap: Bitmap? = null

    companion object{
        /**
         * Attaches cusId and cusName as arguments before showing, so the lazy fields can read
         * them; DialogFragment.showNow commits the fragment immediately instead of scheduling the
         * transaction.
         */
        @JvmStatic
        fun showNow(fm: FragmentManager, cusId: String, cusName: String) {
            val dfOrderMianShare = DFOrderMianShare()
            Bundle().apply {
                this.putString("cusId", cusId)
                this.putString("cusName", cusName)
            }.also { dfOrderMianShare.arguments = it }
                .also { dfOrderMianShare.showNow(fm, "DFOrderMianShare") }
        }
    }

    override fun createView(): Int = R.layout.appm_df_order_mian_share

    override fun setOutClick() {
        // Taps outside the window do not dismiss the dialog; the close icon does.
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Recycling frees the pixels, and clearing the field keeps the click check from treating a
        // recycled bitmap as loaded.
        officialBitmap?.recycle()
        officialBitmap = null
    }

    override fun initView(view: View) {
        UMengEvent.showDFOrderMianShare("")
        // Posting defers the request until the view is attached and the message queue runs, after
        // initView has returned.
        mCloseIv.post { getOfficialQrCode() }
        // Each name longer than 15 characters is cut to its first 15 plus "...", so a 20-character
        // customer name shows 15 characters then "..."; the names are bold and the joining text is
        // normal weight.
        mNameTv.setMoreStyle(
            TextMoreStyle.builder(if (UserInfoManager.getUCoName().length > 15) UserInfoManager.getUCoName().subSequence(0, 15).toString() + "..." else UserInfoManager.getUCoName()).setTextStyle(Typeface.BOLD).build(),
            TextMoreStyle.builder(" 邀请 ").setTextStyle(Typeface.NORMAL).build(),
            TextMoreStyle.builder(if (cusName.length > 15) cusName.subSequence(0, 15).toString() + "..." else cusName).setTextStyle(Typeface.BOLD).build(),
            TextMoreStyle.builder(" 深度合作").setTextStyle(Typeface.NORMAL).build()
        )
        initEvent()
    }

    private fun initEvent() {
        mCloseIv.preventMultipoint(viewLifecycleOwner).subscribe {
            dismiss()
        }
        mExampleTv.preventMultipoint(viewLifecycleOwner).subscribe {
            DFOrderMianShareExample.showNow(childFragmentManager)
        }
        mOfficialIv.preventMultipoint(viewLifecycleOwner).subscribe {
            // When a code is already stored the tap does nothing; otherwise it starts a new
            // request, even if one is still running.
            officialBitmap?.also { return@subscribe }
            getOfficialQrCode()
        }
        mShareLl.preventMultipoint(viewLifecycleOwner).subscribe {
            // The shared image is a snapshot of mShowRl as it is currently drawn, including the
            // name line and the QR image; a null snapshot aborts with a toast.
            val showRlBitmap = getShowRlBitmap()
            if (showRlBitmap == null) {
                ToastUtil.getInstance().showToast("生成失败请重试")
                return@subscribe
            }
            UMengEvent.showDFOrderMianShare("分享至微信")
            WechatShareManager(context).sharePicture(null, showRlBitmap, 0)
        }
    }

    private fun getShowRlBitmap(): Bitmap? {
        return mShowRl.getBitMap()
    }

    private fun getOfficialQrCode() {
        // Without a host activity the loading indicator cannot be shown, so the request is
        // skipped.
        activity ?: return
        DialogJst.startLoading(activity)
        WechatApi.getOrderNoticeQrCode(cusId, cusName)
            .other2Main()
            .flatMap {
                // An empty URL is turned into a ServerException so it reaches the error callback,
                // where its message is shown as a toast.
                if (it.qrCodeUrl.isNullOrEmpty()) throw ServerException(-10019, "获取二维码失败，请重试")
                else GlideUtils.getBitmap(this@DFOrderMianShare, it.qrCodeUrl!!)
            }
            .autoDispose2MainE(viewLifecycleOwner)
            .subscribe({
                // The pair's first value flags whether Glide produced a bitmap; only then is the
                // bitmap stored and shown.
                if (it.first) {
                    officialBitmap = it.second
                    mOfficialIv.setImageBitmap(officialBitmap)
                } else {
                    ToastUtil.getInstance().showToast("获取二维码失败，请重试")
                }
                // The loading indicator is stopped on both success branches and in the error
                // callback.
                DialogJst.stopLoading()
            }, {
                DialogJst.stopLoading()
                ToastUtil.getInstance().showToast(it.message ?: "")
            })
    }

    /**
     * Stretches the window to full width at the bottom of the screen, with height fitted to the
     * content and the anim_bottom_top_250 window animation.
     */
    override fun setDialogParams(window: Window) {
        val attr = window.attributes
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT
        attr.height = ViewGroup.LayoutParams.WRAP_CONTENT
        attr.gravity = Gravity.BOTTOM
        attr.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = attr
    }
}
