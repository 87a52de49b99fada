/*
 * A full-screen dialog that shows a poster bitmap and lets the user share a rendered copy of the
 * poster container or save it to storage. showNow puts the bitmap in the static sBitmap before the
 * dialog is shown, and initView loads it into the image view. The share buttons render mShowRl and
 * pass the result to WechatShareManager. Saving renders and writes on an IO thread, then shows a
 * toast. onDestroyView recycles sBitmap and clears it, so each showing needs a fresh bitmap from
 * showNow.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog

import android.graphics.Bitmap
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.tortarel.jht.basemodule.dialog.DFBase
import com.tortarel.jht.basemodule.old.utils.DialogJst
import com.tortarel.jht.basemodule.utils.ToastUtil
import com.tortarel.jht.basemodule.utils.ViewShotUtil
import com.tortarel.jht.basemodule.utils.kotlin.dp2px
import com.tortarel.jht.basemodule.utils.kotlin.getBitMap
import com.tortarel.jht.basemodule.utils.kotlin.glideIntoAsBitmapPath
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipoint
import com.tortarel.jht.basemodule.utils.rxjava.preventMultipointNo
import com.tortarel.jht.midappfeaturesmodule.R
import com.tortarel.jht.midappfeaturesmodule.utils.WechatShareManager

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class DFAppletMyShopPosters : DFBase() {
    /**
     * These lazy lookups call requireView, so they can only be read once the view exists, from
     * initView onward; earlier access throws IllegalStateException.
     */
    private val mShowRl by lazy { requireView().findViewById<View>(R.id.show_rl) }
    private val mBgIv by lazy { requireView().findViewById<ImageView>(R.id.bg_iv) }
    private val mIv by lazy { requireView().findViewById<ImageView>(R.id.iv) }
    private val mSavePostersTv by lazy {
        requireView().findViewById<LinearLayout>(
            R.id.save_posters_tv
        )
    }
    private val mShareFriendsTv by lazy {
        requireView().findViewById<LinearLayout>(
            R.id.share_friends_tv
        )
    }
    private val mShareFriendsCircleTv by lazy {
        requireView().findViewById<LinearLayout>(
            R.id.share_friends_circle_tv
        )
    }
    private val mCancelTv by lazy { requireView().findViewById<TextView>(R.id.cancel_tv) }

    override fun onDestroyView() {
        super.onDestroyView()
        // Recycling and clearing the static bitmap keeps the companion from holding its pixels
        // after the dialog's view is gone.
        sBitmap?.recycle()
        sBitmap = null
    }

    override fun initView(view: View) {
        // Match the poster container's width to the background image once laid out
        mShowRl.post {
            // Runs after layout so that both widths are measured; the container's width is changed
            // only when it differs from the background image's width.
            if (mShowRl.width != mBgIv.width) {
                mShowRl.layoutParams.width = mBgIv.width
            }
        }
        mIv.glideIntoAsBitmapPath(
            this,
            sBitmap,
            2.dp2px()
        )
        mShareFriendsTv.preventMultipoint(viewLifecycleOwner).subscribe({
            // The !! throws if getBitMap returns null.
            val bitMap = mShowRl.getBitMap()!!
            val manager = WechatShareManager(context)
            manager.sharePicture(null, bitMap, 0)
        }, {})
        mShareFriendsCircleTv.preventMultipoint(viewLifecycleOwner).subscribe({
            val bitMap = mShowRl.getBitMap()!!
            val manager = WechatShareManager(context)
            manager.sharePicture(null, bitMap, 0)
        }, {})
        // The loading indicator starts on the click thread, and observeOn then moves rendering and
        // saving to the IO scheduler.
        mSavePostersTv.preventMultipoint().doOnNext {
            DialogJst.startLoading(activity)
        }.observeOn(Schedulers.io()).flatMap {
            // flatMap waits until saveBitmap calls back, then emits true or false for that click.
            Observable.create<Boolean> { e ->
                val bitMap = mShowRl.getBitMap()!!
                ViewShotUtil.saveBitmap("applet_shop_posters_img", bitMap, activity) {
                    // The rendered bitmap is recycled only after saving has finished with it.
                    bitMap.recycle()
                    if (it == null) {
                        e.onNext(false)
                    } else {
                        e.onNext(true)
                    }
                }
            }
        }.autoDispose2MainE(viewLifecycleOwner).subscribe {
            // Hides the loading indicator, then shows a success toast for true or a failure toast
            // for false.
            DialogJst.stopLoading()
            if (it) {
                ToastUtil.getInstance().showToast("已保存，分享给客户下单")
            } else {
                ToastUtil.getInstance().showToast("保存海报失败，请重试")
            }
        }
        mCancelTv.preventMultipointNo(viewLifecycleOwner).subscribe {
            dismiss()
        }
    }

    override fun createView() = R.layout.midm_df_applet_my_shop_posters
    override fun setDialogParams(window: Window) {
        // -1 is MATCH_PARENT for width and height, so the dialog window fills the screen.
        window.setLayout(-1, -1)
    }

    companion object {
        /**
         * This static is shared between showNow and the dialog instance, and it may be null.
         */
        var sBitmap: Bitmap? = null
        @JvmStatic
        fun showNow(fm: FragmentManager, bitmap: Bitmap?) {
            this.sBitmap = bitmap
            // showNow commits the fragment right away under a fixed tag, with sBitmap already set.
            DFAppletMyShopPosters().showNow(fm, "DFAppletMyShopPosters")
        }
    }
}
