/*
 * A bottom-anchored dialog fragment shows a customer-specific QR code for one of three invitation
 * kinds, chosen by the "type" argument, and lets the user save or share a snapshot of the card.
 * showNow packs the type, customer id, customer name and a flag into the arguments, and the lazy
 * fields read them back. initView fills the title, name line and hint list, then posts getQrCode
 * so it runs after layout. getQrCode picks an API by type and stores the resulting bitmap in
 * mQrBitmap. The QR tap handler checks that field to decide whether to retry, and onDestroyView
 * recycles it.
 */
package com.tortarel.juhuotong.speed.dialog

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.model.TextMoreStyle
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.ViewShotUtil
import com.tortarel.jht.basemodule.utils.glide.GlideUtils
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.getBitMap
import com.tortarel.jht.basemodule.utils.kotlin.glideIntoAsBitmapPath
import com.tortarel.jht.basemodule.utils.kotlin.setDefaultFromStyle
import com.tortarel.jht.basemodule.utils.kotlin.setMoreStyle
import com.tortarel.jht.basemodule.utils.kotlin.setNewVisibility
import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import com.tortarel.jht.basemodule.utils.rxjava.RxBus
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.widget.rv.w.BaseRecyclerViewAdapter
import com.tortarel.jht.basemodule.widget.rv.w.BaseViewHolder
import com.tortarel.jht.midappfeaturesmodule.constant.LocalTagManager
import com.tortarel.jht.midappfeaturesmodule.event.BenefitsEvent
import com.tortarel.jht.midappfeaturesmodule.netservice.miniprogram.MiniProgramApi
import com.tortarel.jht.midappfeaturesmodule.netservice.wechat.WechatApi
import com.tortarel.jht.midappfeaturesmodule.utils.UMengEvent
import com.tortarel.jht.midappfeaturesmodule.utils.WechatShareManager
import com.tortarel.juhuotong.speed.R

class DFPartnership : DFBase() {

    // 合作填充参数type，cusId，cusName
    private var mQrBitmap: Bitmap? = null

    /**
     * Falls back to COOPERATION when there are no arguments or no "type" key. Being lazy, it is
     * read on first use, after showNow has set the arguments.
     */
    private val mPutType: String by lazy { arguments?.getString("type") ?: COOPERATION }

    private val mPutCusId: String by lazy { arguments?.getString("cusId") ?: "" }

    private val mPutCusName: String by lazy { arguments?.getString("cusName") ?: "" }

    /**
     * Decides whether the no_hint_tv link is shown. A missing key means false.
     */
    private val isShowNoRemark: Boolean by lazy { arguments?.getBoolean("isShowNoRemark", false) ?: false }

    /**
     * Each view is looked up lazily through requireView. These fields may therefore only be
     * touched while the fragment's view exists, and a first access outside that window throws.
     */
    private val mNoHintTv: TextView  by lazy { requireView().findViewById(R.id.no_hint_tv) }
    private val mCloseIv:ImageView  by lazy { requireView().findViewById(R.id.close_iv) }
    private val mTitleTv:TextView  by lazy { requireView().findViewById(R.id.title_tv) }
    private val mShowRl:ConstraintLayout  by lazy { requireView().findViewById(R.id.show_rl) }
    private val mNameTv:TextView  by lazy { requireView().findViewById(R.id.name_tv) }
    private val mQrIv:ImageView  by lazy { requireView().findViewById(R.id.qr_iv) }
    private val mHintRv:RecyclerView  by lazy { requireView().findViewById(R.id.hint_rv)}
    private val mDownloadLl:LinearLayout  by lazy { requireView().findViewById(R.id.download_ll)}
    private val mShareLl:LinearLayout  by lazy { requireView().findViewById(R.id.share_ll)}

    /**
     * This list is filled in initView before initRv hands the same list to the adapter. That order
     * matters, because the adapter only sees lines already present.
     */
    private val mShowHintList = arrayListOf<String>()

    override fun onDestroyView() {
        super.onDestroyView()
        // The bitmap is recycled when the view goes away. It is then cleared, so no later code
        // holds a recycled bitmap.
        if (mQrBitmap != null) {
            mQrBitmap!!.recycle()
        }
        mQrBitmap = null
    }

    override fun initView(view: View) {
        UMengEvent.showDFPartnership(mPutType)
        // 布局完成后再请求，需要用到二维码控件的宽高
        mCloseIv.post {
            getQrCode()
        }

        mNoHintTv.setNewVisibility(if (isShowNoRemark) View.VISIBLE else View.GONE)
        // Any type other than the three constants leaves the title empty.
        mTitleTv.text = when (mPutType) {
            COOPERATION -> "将二维码发送给客户\n建立深度协同"
            MP_COOPERATION -> "邀请客户小程序自助下单"
            ORDER_NOTICE -> "邀请客户关联公众号\n开单、发货自动通知"
            else -> "" //做无处理
        }

        if (mPutType == COOPERATION) {
            // Company and customer names longer than 15 characters are cut to 15 and followed by
            // "...". For example, a 20-character name becomes 18 characters, and a 15-character
            // name is kept whole.
            val userName =  if (UserInfoManager.getUCoName().length > 15) UserInfoManager.getUCoName().subSequence(0, 15).toString() + "..."  else UserInfoManager.getUCoName()
            val cusName = if (mPutCusName.length > 15) mPutCusName.subSequence(0, 15).toString() + "..." else mPutCusName
            mNameTv.setMoreStyle(
                TextMoreStyle.builder(userName).setTextStyle(Typeface.BOLD).build(),
                TextMoreStyle.builder(" 邀请 ").setTextStyle(Typeface.NORMAL).build(),
                TextMoreStyle.builder(cusName).setTextStyle(Typeface.BOLD).build(),
                TextMoreStyle.builder(" 深度合作").setTextStyle(Typeface.NORMAL).build()

            )
        } else {
            // For the two non-COOPERATION types, a centered bold line shows only the customer name
            // after a fixed prefix.
            mNameTv.gravity = Gravity.CENTER
            mNameTv.setDefaultFromStyle(Typeface.BOLD)
            mNameTv.text = "客户：$mPutCusName"
        }
        // MP_COOPERATION adds one hint, COOPERATION adds two and ORDER_NOTICE adds none. Every
        // type then gets the closing line, so the list holds 2, 3 or 1 entries.
        if (mPutType == MP_COOPERATION) {
            mShowHintList.add("扫码合作（多个员工均可扫此码申请），即刻享用小程序看款进货")
        } else if (mPutType == COOPERATION) {
            mShowHintList.add("扫码绑定后，云帆推单可在App自动开单")
            mShowHintList.add("发货同步扣减库存，更新采购单明细发货数量")
        }
        mShowHintList.add("一客一码，以上码仅对当前客户有效")
        initRv()
        initEvent()
    }

    private fun getQrCode() {
        // When the posted call runs after the fragment has left its activity, it does nothing and
        // no loading dialog is started.
        if (activity == null) {
            return
        }
        // Both the success and error callbacks below call stopLoading to close this loading
        // dialog.
        DialogJst.startLoading(activity as Activity)
        when(mPutType){
            MP_COOPERATION -> {
                MiniProgramApi.getMpCooperationQrCode(mPutCusId).map {
                    return@map Pair(true, it.getQrCodeBitmap())
                }
            }
            COOPERATION -> {
                WechatApi.getCooperationQrCode(mPutCusId).map {
                    // An empty or null URL is turned into a ServerException. That exception
                    // reaches the error callback, which toasts its message.
                    return@map if (it.qrCodeUrl.isNullOrEmpty()) {
                        throw ServerException(-10019, "获取二维码失败，请重试")
                    } else {
                        // This uses the measured size of mQrIv, which is why initView posts the
                        // call. Before layout, both width and height would still be zero.
                        GlideUtils.getBitmap(this, it.qrCodeUrl, mQrIv.width, mQrIv.height)
                    }
                }
            }
            ORDER_NOTICE -> {
                WechatApi.getOrderNoticeQrCode(mPutCusId, mPutCusName).map {
                    return@map if (it.qrCodeUrl.isNullOrEmpty()) {
                        throw ServerException(-10019, "获取二维码失败，请重试")
                    } else {
                        GlideUtils.getBitmap(this, it.qrCodeUrl, mQrIv.width, mQrIv.height)
                    }
                }
            }
            else -> throw IllegalArgumentException("未知类型")
        }.autoDispose2MainE(viewLifecycleOwner).subscribe({
            // The subscription is bound to viewLifecycleOwner. The subscriber treats the result as
            // a flag and a bitmap, and it stores the bitmap only when the flag is true. Along with
            // the bitmap, it passes 4 dp converted to pixels to glideIntoAsBitmapPath.
            if (it.first) {
                mQrBitmap = it.second
                mQrIv.glideIntoAsBitmapPath(this, mQrBitmap, 4.dp2px())
            } else {
                ToastUtil.getInstance().showToast("获取二维码失败，请重试")
            }
            DialogJst.stopLoading()
        }, {
            DialogJst.stopLoading()
            // When the error has no message, the toast gets an empty string.
            ToastUtil.getInstance().showToast(it.message ?: "")
        })
    }

    private fun initEvent() {
        mNoHintTv.preventMultipoint(viewLifecycleOwner).subscribe {
            UMengEvent.showDFPartnership("不再提醒")
            // Stores false through LocalTagManager, logs the choice, and then dismisses.
            LocalTagManager.updateIsRemarkShowDFPartnership(false)
            dismiss()
        }
        mCloseIv.preventMultipoint(viewLifecycleOwner).subscribe {
            dismiss()
        }
        // Tapping the QR image requests the code again, but only while mQrBitmap is still null,
        // meaning an earlier load failed or has not yet delivered.
        mQrIv.preventMultipoint(viewLifecycleOwner).subscribe {
            if (mQrBitmap != null) {
                return@subscribe
            }
            getQrCode()
        }
        mDownloadLl.preventMultipoint (viewLifecycleOwner).subscribe {
            // Takes a snapshot of the show_rl container. A null result stops the save and shows a
            // toast.
            val bitmap = getShowRlBitmap()
            if (bitmap == null) {
                ToastUtil.getInstance().showToast("生成失败请重试")
                return@subscribe
            }
            UMengEvent.showDFPartnership("已保存至相册")
            // The millisecond timestamp in the file name keeps repeated saves from sharing a name.
            // The callback's uri is null when the save failed.
            ViewShotUtil.saveBitmap("partership_" + System.currentTimeMillis(), bitmap, activity as Activity) { uri ->
                if (uri == null) {
                    ToastUtil.getInstance().showToast("保存失败，请重试")
                } else {
                    ToastUtil.getInstance().showToast("已保存至相册")
                }
            }
        }
        mShareLl.preventMultipoint(viewLifecycleOwner).subscribe {
            val bitmap = getShowRlBitmap()
            if (bitmap == null) {
                ToastUtil.getInstance().showToast("生成失败请重试")
                return@subscribe
            }
            UMengEvent.showDFPartnership("分享至微信")
            // Shares the captured snapshot with 0 as the last argument, then posts a BenefitsEvent
            // on RxBus. The event is posted whatever the share outcome.
            WechatShareManager(context).sharePicture(null, bitmap, 0)
            RxBus.get().post(BenefitsEvent("开启客户自动提醒"))
        }
    }

    private fun initRv() {
        // Each hint string is bound to the item's tv TextView in list order.
        mHintRv.adapter = object: BaseRecyclerViewAdapter<String>(R.layout.appm_item_partnership_hint, mShowHintList) {
            override fun convert(holder: BaseViewHolder, t: String, position: Int) {
                holder.getView<TextView>(R.id.tv).text = t
            }
        }
    }

    private fun getShowRlBitmap(): Bitmap? {
        return mShowRl.getBitMap()
    }

    /**
     * Makes the window full width and as tall as its content, places it at the bottom of the
     * screen, and applies the anim_bottom_top_250 style.
     */
    override fun setDialogParams(window: Window) {
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.BOTTOM
        lp.windowAnimations = R.style.anim_bottom_top_250
        window.attributes = lp
    }

    override fun createView(): Int = R.layout.appm_df_partnership

    companion object {
        const val COOPERATION: String = "深度协同"
        const val ORDER_NOTICE: String = "公众号通知"
        const val MP_COOPERATION: String = "小程序下单"

        /**
         * Builds a fresh instance and attaches the arguments before calling showNow. Setting them
         * first matters because the lazy fields read them once the view is created. showNow then
         * shows the dialog synchronously under the tag "DFPartnership".
         */
        fun showNow(fm: FragmentManager, type: String, cusId: String, cusName: String, isShowNoRemark: Boolean) {
            DFPartnership().apply {
                val bundle = Bundle()
                bundle.putString("type", type)
                bundle.putString("cusId", cusId)
                bundle.putString("cusName", cusName)
                bundle.putBoolean("isShowNoRemark", isShowNoRemark)
                this.arguments = bundle
            }.showNow(fm, "DFPartnership")
        }
    }
}
