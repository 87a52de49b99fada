/*
 * A bottom dialog showing a customer name and a QR image; its copy button saves that image to a
 * file and passes the resulting URI to CopyUtil. showNow keeps an optional ready-made bitmap in a
 * companion field shared by all instances. initView displays it in place of the URL, and
 * onDestroyView recycles and clears it. Copy hands handleSaveImage a fresh copy of that bitmap, or
 * of the image loaded from the URL with Glide. handleSaveImage recycles the copy when saving ends
 * and dismisses the dialog on success.
 */
package com.tortarel.juhuotong.speed.dialog

import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.old.base.BaseActivity
import com.tortarel.jht.basemodule.utils.CopyUtil
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.ViewShotUtil
import com.tortarel.jht.basemodule.utils.kotlin.glideIntoAsBitmapPath
import com.tortarel.jht.basemodule.utils.kotlin.uri2File
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.juhuotong.speed.R

/**
 * 展示客户二维码并可复制图片的推送提示弹窗
 */
class DFStatementPushHint : DFBase() {
    companion object {
        private var sBitmap: Bitmap? = null
        /**
         * The bitmap is stored before the dialog is created because initView reads it. From then
         * on the dialog recycles it when its view is destroyed.
         */
        fun showNow(activity: BaseActivity, cusName: String, qrUrl: String, bitmap: Bitmap? = null) {
            sBitmap = bitmap
            DFStatementPushHint().apply {
                arguments = Bundle().apply {
                    putString("cusName", cusName)
                    putString("qrUrl", qrUrl)
                }
                showNow(activity.supportFragmentManager, "DFStatementPushHint")
            }
        }
    }


    override fun createView(): Int {
        return R.layout.appm_df_statement_push_hint
    }

    /**
     * Both strings fall back to empty when absent.
     */
    private val mCusName: String by lazy {
        arguments?.getString("cusName") ?: ""
    }

    private val mQrUrl: String by lazy {
        arguments?.getString("qrUrl") ?: ""
    }


    /**
     * These lookups go through requireView and are non-null, so they may only be read while the
     * view exists.
     */
    private val mCloseIv: ImageView by lazy {
        requireView().findViewById(R.id.close_iv)
    }

    private val mCusNameTv: TextView by lazy {
        requireView().findViewById(R.id.cus_name_tv)
    }

    private val mQrIv: ImageView by lazy {
        requireView().findViewById(R.id.qr_iv)
    }

    private val mCopyTv: TextView by lazy {
        requireView().findViewById(R.id.copy_tv)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Recycling ends the bitmap's use, and clearing the field stops a later dialog from
        // showing it.
        sBitmap?.recycle()
        sBitmap = null
    }


    override fun initView(view: View) {
        mCloseIv.preventMultipointNo(viewLifecycleOwner).subscribe {
            dismiss()
        }
        // The name is shown after a fixed customer label.
        mCusNameTv.text = "客户：" + mCusName
        // A provided bitmap takes precedence over the URL.
        mQrIv.glideIntoAsBitmapPath(
            this,
            sBitmap ?: mQrUrl
        )

        mCopyTv.preventMultipoint(viewLifecycleOwner).subscribe({
            if (sBitmap === null) {
                // With no bitmap, the image is fetched again from the URL as a bitmap.
                Glide.with(this)
                    .asBitmap()
                    .load(mQrUrl)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap?>?
                        ) {
                            try {
                                // Saving is skipped once the fragment is no longer attached to an
                                // activity.
                                if (activity == null) {
                                    return
                                }
                                // Glide's bitmap is copied into a mutable one because
                                // handleSaveImage recycles whatever it receives.
                                val bitmap = resource.copy(resource.config!!, true)
                                handleSaveImage(bitmap)
                            } catch (ex: java.lang.Exception) {
                                ToastUtil.getInstance().showToast("复制出错")
                            }

                        }
                    })
            } else {
                // A copy is saved because handleSaveImage recycles what it receives, while sBitmap
                // is still shown and may be saved again.
                handleSaveImage(sBitmap!!.copy(sBitmap!!.config!!, true))
            }
        }, {
            // Errors raised in the click stream show the same toast.
            ToastUtil.getInstance().showToast("复制出错")
        })
    }

    /**
     * The file is saved under the customer name plus "_push". The bitmap is recycled in the
     * callback whether or not saving succeeded, so callers must pass a bitmap they no longer need.
     */
    fun handleSaveImage(bitmap: Bitmap) {
        ViewShotUtil.saveBitmap(
            "${mCusName}_push",
            bitmap,
            activity
        ) { uri ->
            bitmap.recycle()
            // A null URI means saving failed, and the dialog stays open so the user can try again.
            if (uri === null) {
                ToastUtil.getInstance().showToast("复制失败，请稍后再试")
                return@saveBitmap
            } else {
                uri.uri2File()
                // On success the URI goes to CopyUtil.copyUri with the success message, and the
                // dialog closes.
                CopyUtil.copyUri(context, uri, "复制成功，请前往微信粘贴")
                dismiss()
            }
        }
    }


    /**
     * The window is full width, as tall as its content, anchored to the bottom and uses a
     * bottom-to-top animation.
     */
    override fun setDialogParams(window: Window) {
        //设置弹窗位置与动画
        val winParams: WindowManager.LayoutParams = window.attributes
        winParams.width = WindowManager.LayoutParams.MATCH_PARENT
        winParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        winParams.gravity = Gravity.BOTTOM
        winParams.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = winParams
    }
}
