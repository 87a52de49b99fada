/*
 * Shows a dialog that fetches a customer's QR code and displays it as an image. showNow packs
 * cusId and cusName into the arguments. initView wires the close button and starts the fetch. The
 * fetch asks WechatApi for a QR code URL, loads that URL into a bitmap through GlideUtils, and
 * shows it in mOfficialIv. The bitmap is kept in officialBitmap until onDestroyView recycles it. A
 * loading indicator runs from the start of the fetch until a result or an error arrives.
 */
package com.tortarel.juhuotong.speed.ui.handover.dialog

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import androidx.fragment.app.FragmentManager

import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.glide.GlideUtils
import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.other2Main
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.netservice.wechat.WechatApi
import com.tortarel.juhuotong.speed.R

class DFHandoverCustomerReceivingHintQr : DFBase() {
    /**
     * A missing arguments bundle or key yields an empty string.
     */
    private val cusId: String by lazy { arguments?.getString("cusId") ?: "" }
    private val cusName: String by lazy { arguments?.getString("cusName") ?: "" }
    /**
     * Looked up lazily through requireView, so the first access must come after the view exists,
     * as it does in initView.
     */
    private val mCloseIv by lazy { requireView().findViewById<ImageView>(R.id.close_iv) }
    private val mOfficialIv by lazy { requireView().findViewById<ImageView>(R.id.official_iv) }
    /**
     * Set only after a successful load and recycled in onDestroyView, so it must not be used once
     * the view is gone.
     */
    private var officialBitmap: Bitmap? = null

    override fun onDestroyView() {
        super.onDestroyView()
        officialBitmap?.recycle()
        this.officialBitmap = null
    }

    override fun initView(view: View) {
        mCloseIv.preventMultipoint(viewLifecycleOwner).subscribe { dismiss() }
        getOfficialQrCode()
    }

    private fun getOfficialQrCode() {
        // Returning before startLoading means no loading indicator is left showing.
        if (activity == null) {
            return
        }
        DialogJst.startLoading(this.activity as Activity)
        WechatApi.getOrderNoticeQrCode(cusId, cusName)
            .other2Main()
            .flatMap {
                // A null or empty URL becomes an error, so the image load is skipped and the error
                // callback stops the loading indicator and shows the message.
                if (it.qrCodeUrl.isNullOrEmpty()) {
                    throw ServerException(-10019, "获取二维码失败，请重试")
                }
                GlideUtils.getBitmap(this@DFHandoverCustomerReceivingHintQr, it.qrCodeUrl!!)
            }
            .autoDispose2MainE(viewLifecycleOwner)
            .subscribe({
                // As used here, first is a success flag and second is the bitmap; a false flag
                // shows a generic failure toast instead.
                if (it.first) {
                    this.officialBitmap = it.second
                    this.mOfficialIv.setImageBitmap(officialBitmap)
                } else {
                    ToastUtil.getInstance().showToast("获取二维码失败，请重试")
                }
                DialogJst.stopLoading()
            }, {
                DialogJst.stopLoading()
                // A null message gives an empty toast.
                ToastUtil.getInstance().showToast(it.message ?: "")
            })
    }

    override fun setDialogParams(window: Window) {
        val layoutParams = window.attributes
        layoutParams.width = -1
        layoutParams.height = -2
        layoutParams.gravity = 80
        layoutParams.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = layoutParams
    }

    override fun createView(): Int {
        return R.layout.appm_df_dang_kou_receiving_hint_qr
    }

    companion object {
        /**
         * Null values are stored as empty strings, and showNow commits the dialog immediately
         * under a fixed tag.
         */
        fun showNow(fm: FragmentManager, cusId: String?, cusName: String?) {
            DFHandoverCustomerReceivingHintQr().apply {
                arguments = Bundle().apply {
                    putString("cusId", cusId ?: "")
                    putString("cusName", cusName ?: "")
                }
            }.showNow(fm, "DFDangKouReceivingHintQr")

        }
    }
}
