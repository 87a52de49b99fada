/*
 * Extension helpers that tint an ImageView and load images into it through Glide as bitmaps, with
 * optional rounded corners. Both loaders build RequestOptions with placeholder and error drawables
 * and add a corner transformation whose radii are converted from dp to pixels. They then hand off
 * to newGlide. newGlide picks a Glide request manager from the caller-supplied host and drops the
 * load when that host's activity is finishing or destroyed. It also resolves the path, rewriting
 * String URLs through getThumbnailUrl into resized webp thumbnail URLs for recognised image
 * servers.
 */
@file:JvmName("ImageViewEKt")

package com.tortarel.jht.basemodule.utils.kotlin

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.tortarel.jht.basemodule.R
import com.tortarel.jht.basemodule.utils.glide.GranularRoundedCorners
import com.tortarel.jht.smallmodule.BaseApplication

/**
 * imageviewè½¬æ¢tint
 */
fun ImageView.setTint(colorString:String){
    // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the colour
    // must be in a form such as "#RRGGBB" or "#AARRGGBB".
    imageTintList  = ColorStateList.valueOf(Color.parseColor(colorString))
}

fun ImageView.setTint(colorString:Int){
    // The Int must be a resolved ARGB colour value, not a colour resource id.
    imageTintList  = ColorStateList.valueOf(colorString)
}


/**
 * åŠ è½½å›¾ç‰‡  å¸¦æœ‰åœ†è§’
 * formType æ˜¯æŒ‡ Activity Fragment View Context
 * @param roundDp åœ†è§’åŠå¾„
 * @param path å›¾ç‰‡åœ°å€
 * @param isCompress æ˜¯å¦å‹ä½webpæ ¼å¼å›¾ç‰‡  true ä¼šå‹ç¼© false ä¸å‹ç¼©
 */
@JvmOverloads
fun ImageView.glideIntoAsBitmapPath(
   formType: Any?,
   path: Any?,
   roundDp:Int = 0,
   isCompress: Boolean = true,
   loadingPic:Int = R.drawable.default_logo,
   errorPic:Int = R.drawable.default_logo,
   noPic:Int = R.drawable.default_logo) {

    // The placeholder shows while loading, error shows on failure, and fallback shows when the
    // loaded model is null; fallback here also uses errorPic.
    val options = RequestOptions()
        .placeholder(loadingPic)
        .error(errorPic)
        .fallback(errorPic)

    // A radius of 0 or less adds no transformation, so Glide keeps its default handling for the
    // view's scale type.
    val newOptions = if (roundDp> 0){
        // Setting any transformation stops Glide from applying its own crop for the view's scale
        // type, so CenterCrop is put first to keep the cropped look before the corners are
        // rounded.
        if (this.getScaleType() == ImageView.ScaleType.CENTER_CROP){
            // The radius is in pixels after conversion: roundDp 8 at density 2.0 gives a 16 px
            // radius.
            options.transform(MultiTransformation(CenterCrop(), RoundedCorners(roundDp.dp2px())))
        }else{
            options.transform(RoundedCorners(roundDp.dp2px()))
        }
    }else{
        options
    }
    newGlide(this,newOptions,formType,path,noPic,isCompress)
}


/**
 * åŠ è½½å›¾ç‰‡
 * formType æ˜¯æŒ‡ Activity Fragment View Context
 * @param path å›¾ç‰‡åœ°å€
 * @param isCompress æ˜¯å¦å‹ä½webpæ ¼å¼å›¾ç‰‡  true ä¼šå‹ç¼© false ä¸å‹ç¼©
 * @param topLeftRoundDp å·¦ä¸Šè§’å¼§åº¦
 * @param topRightRoundDp å³ä¸Šè§’å¼§åº¦
 * @param bottomRightRoundDp å³ä¸‹è§’å¼§åº¦
 * @param bottomLeftRoundDp åšä¸‹è§’å¼§åº¦
 */
@JvmOverloads
fun ImageView.glideIntoAsBitmapPathMoreRound(
    formType: Any?,
    path: Any?,
    topLeftRoundDp:Int = 0,
    topRightRoundDp:Int = 0,
    bottomRightRoundDp:Int = 0,
    bottomLeftRoundDp:Int = 0,
    isCompress: Boolean = true,
    loadingPic:Int = R.drawable.default_logo,
    errorPic:Int = R.drawable.default_logo,
    noPic:Int = R.drawable.default_logo
){
    val options = RequestOptions()
        .placeholder(loadingPic)
        .error(errorPic)
        .fallback(errorPic)
    // There is no zero check here, so a corner transformation is applied even when all four radii
    // are 0.
    val newOptions = if (this.getScaleType() == ImageView.ScaleType.CENTER_CROP){
        options.transform(
            MultiTransformation(
                CenterCrop(),
                GranularRoundedCorners(
                    topLeftRoundDp.dp2px(),
                    topRightRoundDp.dp2px(),
                    bottomRightRoundDp.dp2px(),
                    bottomLeftRoundDp.dp2px()
                )))
    }else{
        options.transform(
            GranularRoundedCorners(
                topLeftRoundDp.dp2px(),
                topRightRoundDp.dp2px(),
                bottomRightRoundDp.dp2px(),
                bottomLeftRoundDp.dp2px()))
    }
    newGlide(this,newOptions,formType,path,noPic,isCompress)
}
/**
 * å‹ç¼©å›¾ç‰‡å¹¶åŠ è½½å›¾ç‰‡
 */
private fun newGlide(
    iv: ImageView,
    requestOptions: RequestOptions,
    formType: Any?,
    path: Any?,
    noPic:Int,
    isCompress: Boolean ){

    // FragmentActivity is tested before Activity because it is a subclass and would otherwise
    // match the Activity branch. Context comes after both for the same reason, since every
    // Activity is a Context.
    val glide = when (formType) {
        is FragmentActivity -> {
            // Returning here drops the request silently, and the view keeps whatever it was
            // showing.
            if (formType.isFinishing|| formType.isDestroyed) {
                return
            }
            Glide.with(formType)
        }
        is Activity -> {
            if (formType.isFinishing|| formType.isDestroyed) {
                return
            }
            Glide.with(formType)
        }
        is Fragment -> {
            // The activity is checked for null first because requireActivity throws when the
            // fragment is not attached.
            if (formType.activity == null || formType.requireActivity().isFinishing|| formType.requireActivity().isDestroyed) {
                return
            }
            Glide.with(formType)
        }
        is android.app.Fragment ->{
            if (formType.activity == null || formType.activity.isFinishing|| formType.activity.isDestroyed) {
                return
            }
            Glide.with(formType)
        }
        is Context -> {
            Glide.with(formType)
        }
        is View -> {
            Glide.with(formType)
        }else ->{
            // Any other host, including null, loads against the application context, so the
            // request is not tied to any screen's lifecycle.
            Glide.with(BaseApplication.getAppContext())
        }
    }
    // thumbnail(0.25f) first loads the same model at a quarter of the target size and shows it
    // until the full image arrives.
    glide.asBitmap()
        .apply(requestOptions)
        .load(when(path){
            // Null and empty strings load the noPic drawable resource, and non-String models pass
            // through unchanged.
            null -> noPic
            is String -> {if (path.isEmpty()) noPic else if (isCompress) path.getThumbnailUrl() else path }
            else -> path
        }).thumbnail(0.25f)
        .into(iv)
}

/**
 * å‹ç¼©å›¾ç‰‡
 * @param this å›¾ç‰‡åœ°å€ String
 * @param size å‹ç¼©åçš„åƒç´ ï¼Œé»˜è®¤ 200
 * @return ç¼©ç•¥å›¾ åœ°å€
 *  åˆ¤æ–­ä¸åŒä¸šåŠ¡çš„å›¾ç‰‡æœåŠ¡å™¨ï¼Œæ‹¼æ¥å¯¹åº”å‚æ•°æ ¼å¼
 */
fun String?.getThumbnailUrl(
    size: Int = 200

): String {

    // An empty result comes only from null or empty input, and newGlide never calls this with an
    // empty path.
    if (this.isNullOrEmpty()) {
        return ""
    }
    var needConvertUrl: String = this
    // Hosts are matched by substring anywhere in the URL. For example, a URL on this host ending
    // in a.jpg with no query, at size 200, gains "?imageView2/2/w/200/h/200/format/webp/q/90".
    if(this.contains("static.imagehost.example")) {
        // A URL that already has a query gets the parameters joined with & instead of ?.
        needConvertUrl =if (this.contains("?")){
            this+"&imageView2/2/w/${size}/h/${size}/format/webp/q/90"
        }else{
            this+"?imageView2/2/w/${size}/h/${size}/format/webp/q/90"
        }
    }else if(this.contains("erp/prod/")||this.contains("erp/test/")||this.contains("test/")||this.contains("prod/")){
        needConvertUrl =if (this.contains("?")){
            "${this}&x-oss-process=image/format,webp,resize,m_lfit,s_${size}/quality,q_90"
        }else{
            "${this}?x-oss-process=image/format,webp,resize,m_lfit,s_${size}/quality,q_90"
        }
    }
    // A URL matching neither rule is returned unchanged.
    return needConvertUrl

}
