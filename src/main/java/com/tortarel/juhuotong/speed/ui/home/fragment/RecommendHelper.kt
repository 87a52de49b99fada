/*
 * Lets the user share selected goods to WeChat as a mini-program card, after typing an optional
 * remark in an input dialog. showShareDialog builds and shows the dialog, and its confirm button
 * passes the remark, the ids and the picture to getShareUrl. getShareUrl asks ShareApi for a share
 * link, loads a 150×150 thumbnail and may watermark it, then hands both to WechatShareManager.
 * Progress is shown before the request and dismissed on both the success and the error path.
 */
package com.tortarel.juhuotong.speed.ui.home.fragment

import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils
import android.util.Pair
import android.view.Gravity
import android.widget.EditText
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.tortarel.JustErp.lib.logic.util.ViewUtil
import com.tortarel.JustErp.lib.style.view.TextLengthFilter
import com.tortarel.JustErp.lib.utils.StringUtil
import com.tortarel.jht.basemodule.old.dialog.JhtDialog
import com.tortarel.jht.basemodule.utils.ViewShotUtil
import com.tortarel.jht.basemodule.utils.kotlin.getThumbnailUrl
import com.tortarel.jht.basemodule.utils.rxjava.autoDispose2MainE
import com.tortarel.jht.midappfeaturesmodule.netservice.ShareApi
import com.tortarel.jht.midappfeaturesmodule.utils.BillingDataManager
import com.tortarel.jht.midappfeaturesmodule.utils.WechatShareManager
import com.tortarel.jht.midappfeaturesmodule.utils.kotlin.getPicPath
import com.tortarel.juhuotong.speed.R
import java.util.concurrent.ExecutionException

class RecommendHelper(val fragment: RecommendGoodsFragment) {

    /**
     * The picture string is only kept for the confirm callback; no request is made until the user
     * confirms.
     */
    fun showShareDialog(selectedIIds: ArrayList<String>, pic: String) {
        val dialog = JhtDialog(fragment.activity)
            .setType(JhtDialog.TYPE.INPUT)
            .setOnSureClickListener {
                // The clicked view's tag is cast straight to EditText, so the dialog must store
                // its input field there or this throws ClassCastException.
                val remark = (it.tag as EditText).text.toString()
                getShareUrl(remark, selectedIIds, pic)
            }
            .setTitle("分享商品")
            .setEtCoustomLength(100)
            .setHint("添加分享说明(最多100字)")
            .setInputType(JhtDialog.INPUT_TYPE.TEXT)
            .setSureText("确定分享")
        dialog.inputEdit.apply {
            setBackgroundResource(R.drawable.shape_roundconer_graybg_2px)
            isSingleLine = false
            gravity = Gravity.START
            // This filter replaces any filters already on the field and caps the remark at 100,
            // matching the hint and setEtCoustomLength.
            filters = arrayOf(TextLengthFilter(fragment.activity, 100))
            setPadding(
                ViewUtil.dp2px(fragment.activity, 15f),
                ViewUtil.dp2px(fragment.activity, 15f),
                ViewUtil.dp2px(fragment.activity, 15f),
                ViewUtil.dp2px(fragment.activity, 15f),
            )
            // Assigning the params object back to layoutParams makes the 120dp height take effect;
            // this assumes the input already has layout params, since null would throw here.
            layoutParams.let {
                it.height = ViewUtil.dp2px(fragment.activity, 120f)
                layoutParams = it
            }
        }
        dialog.show()
    }

    /**
     * The share link and the bitmap are combined into one Pair inside map, so the subscriber
     * receives both together. The bitmap is fetched with a blocking Glide get(), which Glide does
     * not allow on the main thread. Disk and memory caching are turned off for this load.
     */
    private fun getShareUrl(remark: String?, selectedIIds: ArrayList<String>, pic: String?) {
        fragment.showProgress()
        ShareApi.loadShareProductsUrl(remark, selectedIIds)
            .map {
                // The thumbnail URL is derived only when a picture path exists; an empty path
                // loads the bundled default_logo instead.
                var turl = pic.getPicPath()
                if (!TextUtils.isEmpty(turl)) {
                    turl = turl.getThumbnailUrl()
                }
                var bitmap: Bitmap? = Glide.with(fragment.activity!!).asBitmap()
                    .load(if (TextUtils.isEmpty(turl)) R.drawable.default_logo else turl)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .submit(150, 150).get()
                // When the billing setting asks for image watermarks, the first selected id is
                // drawn centered on the thumbnail over a translucent dark background.
                // selectedIIds[0] is read only when that setting is on, and then the list must not
                // be empty.
                if (BillingDataManager.getInstance().showImgWaterMark && StringUtil.isNotEmpty(selectedIIds[0])) {
                    bitmap = ViewShotUtil.drawCenteredTextWatermarkWithBackground(
                        bitmap,
                        selectedIIds[0],
                        10,
                        Color.WHITE,
                        Color.parseColor("#60000000"),
                        2
                    )
                }
                try {
                    Pair(it, bitmap)
                } catch (e: ExecutionException) {
                    val bitmapf = Glide.with(fragment.activity!!).asBitmap()
                        .load(R.drawable.default_logo)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .submit(150, 150).get()
                    Pair(it, bitmapf)
                }
            }
            .autoDispose2MainE(fragment)
            .subscribe(
                {
                    fragment.dismissProgress()
                    // A response without shareUrl counts as a failure and shows a toast rather
                    // than sharing; the title states the count, for example 3 ids gives
                    // "共给你推荐3个款，快点开看看".
                    if (it.first.shareUrl != null) {
                        val wechatShareManager =
                            WechatShareManager(fragment.activity)
                        val shareContentApplet = wechatShareManager
                            .getShareContentApplet("共给你推荐" + selectedIIds.size + "个款，快点开看看", remark, it.first, it.second)
                                as WechatShareManager.ShareContentApplet
                        wechatShareManager.shareByWebchat(shareContentApplet, 0)
                    } else {
                        fragment.showToast("获取链接失败")
                    }
                },
                {
                    fragment.dismissProgress()
                    // An error whose message contains "Failed to load resource" is not shown to
                    // the user. Instead the whole request, including the link fetch, runs again
                    // with an empty picture argument. Every other error is shown in an error
                    // dialog.
                    if (it.message?.contains("Failed to load resource") == true) {
                        getShareUrl(remark, selectedIIds, "")
                    } else {
                        JhtDialog.showError(fragment.activity, it.message)
                    }
                }
            )
    }

}
