package com.tortarel.jht.basemodule.utils.glide

import android.graphics.Bitmap
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Loads a picture as a Bitmap. The result is a Pair: first tells whether loading worked, second
 * is the bitmap (null when it did not).
 */
object GlideUtils {

    /** Loads on an IO thread; the Maybe emits once (its callers flatMap it from a Maybe). */
    @JvmStatic
    fun getBitmap(fragment: Fragment, url: String): Maybe<Pair<Boolean, Bitmap?>> {
        return Maybe.fromCallable {
            getBitmap(fragment, url, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        }.subscribeOn(Schedulers.io())
    }

    /** Loads at the given size, blocking the calling thread (never the main thread). */
    @JvmStatic
    fun getBitmap(fragment: Fragment, url: String, width: Int, height: Int): Pair<Boolean, Bitmap?> {
        return try {
            val bitmap = Glide.with(fragment).asBitmap().load(url).submit(width, height).get()
            Pair(true, bitmap)
        } catch (e: Exception) {
            Pair(false, null)
        }
    }
}
