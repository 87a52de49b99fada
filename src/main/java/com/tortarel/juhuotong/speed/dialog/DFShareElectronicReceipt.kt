/*
 * Bottom dialog that fetches a rendered receipt image for one or more order ids, then either
 * confirms it as saved or shares it to WeChat. Both buttons go through netPdfImg: it asks for
 * write permission, calls PrintApi, turns the returned base64 into a Uri, compresses large images
 * with Luban, and then hands off to doPdfImg. The two Uri fields are a cache shared by these
 * steps. Once the cache is set, later taps skip the network. It is cleared after a failed fetch or
 * after any activity result of RESULT_OK.
 */
package com.tortarel.juhuotong.speed.dialog

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.dialog.DFIosStyleHint
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.PermissionsUtil
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.kotlin.NumberUtils
import com.tortarel.jht.basemodule.utils.kotlin.file.PIC_DIR
import com.tortarel.jht.basemodule.utils.kotlin.file.base64ToUri
import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.midappfeaturesmodule.model.request.PrintConfigRequestModel
import com.tortarel.jht.midappfeaturesmodule.netservice.PrintApi
import com.tortarel.jht.midappfeaturesmodule.utils.WechatShareManager
import com.tortarel.juhuotong.speed.R
import com.tortarel.juhuotong.speed.ui.print.CompanyPrintModelSetActivity

import top.zibin.luban.Luban

/**
 * 分享电子小票
 */
class DFShareElectronicReceipt : DFBase() {
    /**
     * Order ids sent to PrintApi. A missing argument becomes an empty list, which mPrintType
     * treats as a summary.
     */
    private val mPutIds by lazy { arguments?.getStringArrayList("ids") ?: ArrayList() }
    private val mPutSubType by lazy { arguments?.getString("subType") ?: "" }
    /**
     * Only showPrintType sets this. When it is null, the type is derived from the id count.
     */
    private val mPutPrintType by lazy { arguments?.getString("printType") }
    private val mPutTitleStr by lazy { arguments?.getString("titleStr") ?: "" }

    private val mTitleTv by lazy { requireView().findViewById<TextView>(R.id.title_tv) }
    private val mPrintSetLl by lazy { requireView().findViewById<LinearLayout>(R.id.print_set_ll) }
    private val mPrintStyleChangeStrTv by lazy { requireView().findViewById<TextView>(R.id.print_style_change_str_tv) }
    private val mSaveImageLl by lazy { requireView().findViewById<LinearLayout>(R.id.save_image_ll) }
    private val mShareWechatLl by lazy { requireView().findViewById<LinearLayout>(R.id.share_wechat_ll) }
    private val mCancelTv by lazy { requireView().findViewById<TextView>(R.id.cancel_tv) }

    /**
     * One id gives "SaleOrder". Any other count, including zero or three, gives
     * "SaleOrdersSummary".
     */
    private val mPrintType get() = if (mPutIds.size == 1) "SaleOrder" else "SaleOrdersSummary"

    /**
     * Uri built from the server's base64 image. When it is non-null, netPdfImg reuses it instead
     * of fetching again.
     */
    private var mBase64ToUri: Uri? = null
    /**
     * Set only when the image is over the size threshold. When present, sharing prefers it over
     * mBase64ToUri.
     */
    private var mCompressionUri: Uri? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other result codes keep the cached image. RESULT_OK drops it, so the next tap refetches
        // with whatever print settings are now in effect.
        if (Activity.RESULT_OK != resultCode)
            return
        mBase64ToUri = null
        mCompressionUri = null
    }

    override fun initView(view: View) {
        mTitleTv.text = mPutTitleStr

        // preventMultipoint wraps each click, so rapid repeat taps do not start overlapping
        // requests.
        mCancelTv.preventMultipoint(viewLifecycleOwner).subscribe {
            dismiss()
        }
        mPrintSetLl.preventMultipoint(viewLifecycleOwner).subscribe {
            gotoPrintSet()
        }

        mSaveImageLl.preventMultipoint(viewLifecycleOwner).subscribe {
            netPdfImg(true)
        }
        mShareWechatLl.preventMultipoint(viewLifecycleOwner).subscribe {
            netPdfImg(false)
        }
    }

    /**
     * isOnlyDown is true for "save image" and false for "share to WeChat". Both paths fetch the
     * same image.
     */
    private fun netPdfImg(isOnlyDown: Boolean) {
        context ?: return
        if (mBase64ToUri != null) {
            doPdfImg(isOnlyDown)
            return
        }
        DialogJst.startLoading(activity)
        // This is cleared before the fetch, so a smaller new image is never shared with a stale
        // compressed file.
        mCompressionUri = null

        PermissionsUtil.requestWritePermission(requireContext(), object : PermissionsUtil.PermissionsCallback {
            override fun success() {
                // The type is mPutPrintType when given, otherwise the derived mPrintType.
                val maybe = PrintApi.getPrintImg(mPutPrintType ?: mPrintType, mPutSubType, mPutIds).map {
                    if ("fail" == it.status) {
                        // The "no print configuration" reply is turned into the sentinel message
                        // "跳转". The error handler below matches that message to offer the settings
                        // screen. Other failures carry the server message, or a fallback text.
                        if ("请先配置打印" != it.msg)
                            throw ServerException(-99999, it.msg ?: "获取打印配置失败")
                        else
                            throw ServerException(-99999, "跳转")
                    }
                    if (it.base64.isNullOrEmpty()) throw ServerException(-99999, "获取分享内容失败")
                    // If the server gives no fileName, a timestamped ".webp" name is used.
                    mBase64ToUri = it.base64?.base64ToUri(
                        requireContext(),
                        it.fileName ?: "分享电子小票" + System.currentTimeMillis() + ".webp"
                    )
                    if (mBase64ToUri == null) throw ServerException(-99999, "获取分享内容失败")
                    // 超过 10MB 的图片先压缩再分享
                    if (NumberUtils.compareTo(NumberUtils.div(it.fileSizeInKB, "1024"), "10") > 0) {
                        // Runs inside map, off the main thread until autoDispose2MainE. The first
                        // compressed file is taken.
                        val finalResultUri = Luban.with(context).load(mBase64ToUri)
                            .setTargetDir(PIC_DIR).get()[0]
                        mCompressionUri = Uri.fromFile(finalResultUri)
                    }
                    return@map it
                }

                // autoDispose2MainE ties the subscription to the view lifecycle, so callbacks do
                // not run after the dialog's view is gone.
                maybe.autoDispose2MainE(viewLifecycleOwner)
                    .subscribe({
                        DialogJst.stopLoading()
                        doPdfImg(isOnlyDown)
                    }, {
                        DialogJst.stopLoading()
                        // A failed fetch or compression leaves nothing cached for the next tap.
                        mBase64ToUri = null
                        // This matches the sentinel message set in map above.
                        if ("跳转" == it.message) {
                            DFIosStyleHint.showIKnow(childFragmentManager, "请先配置打印模版", null,
                                object : DFIosStyleHint.Callback {
                                    override fun rightClick() {
                                        gotoPrintSet()
                                    }
                                }
                            )
                        } else {
                            ToastUtil.getInstance().showToast(it.message)
                        }
                    })
            }
        })
    }

    /**
     * Saving needs no further step here, because a successful fetch has already produced the Uri;
     * only a toast is shown. Sharing needs the cache filled, which both callers ensure.
     */
    fun doPdfImg(isOnlyDown: Boolean) {
        if (isOnlyDown) {
            ToastUtil.getInstance().showToast("保存成功")
            return
        }
        // The compressed copy wins when it exists. For example, a 15360 KB image (15 MB > 10) is
        // shared compressed.
        val uri = mCompressionUri ?: mBase64ToUri
        WechatShareManager(context).sharePicture(uri!!, null, 0)
    }


    /**
     * isShare marks the settings request as coming from this sharing flow. The settings screen is
     * started from this fragment, so its result reaches onActivityResult.
     */
    fun gotoPrintSet() {
        val model = PrintConfigRequestModel()
        model.type = mPutPrintType ?: mPrintType
        model.isShare = true
        CompanyPrintModelSetActivity.startActivity(this, model, "df分享电子小票")
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun showN(fm: FragmentManager, id: String, subType: String = "", titleStr: String = "分享电子小票") =
            showN(fm, arrayListOf(id), subType, titleStr)

        @JvmStatic
        @JvmOverloads
        fun showN(
            fm: FragmentManager, ids: ArrayList<String>, subType: String = "", titleStr: String = "分享电子小票"
        ) = DFShareElectronicReceipt().apply {
            // showNow commits synchronously, so these arguments are in place before the lazy
            // fields are first read.
            this.arguments = Bundle().apply {
                this.putStringArrayList("ids", ids)
                this.putString("subType", subType)
                this.putString("titleStr", titleStr)
            }
        }.showNow(fm, "DFShareElectronicReceipt")

        @JvmStatic
        @JvmOverloads
        fun showPrintType(fm: FragmentManager, id: String, printType: String = "", titleStr: String = "分享电子小票") {
            DFShareElectronicReceipt().apply {
                this.arguments = Bundle().apply {
                    this.putStringArrayList("ids", arrayListOf(id))
                    this.putString("printType", printType)
                    this.putString("titleStr", titleStr)
                }
            }.showNow(fm, "DFShareElectronicReceipt")
        }
    }

    /**
     * Full width, content height, pinned to the bottom with a slide-up animation.
     */
    override fun setDialogParams(window: Window) {
        window.attributes = window.attributes.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.BOTTOM
            windowAnimations = R.style.anim_bottom_top_250
        }
    }

    override fun createView() = R.layout.appm_df_share_electronic_receipt
}
