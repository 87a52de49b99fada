package com.braletro.app.lib.utils.platform

import android.content.Context
import java.io.File

object StorageUtils {

    /** The app's cache folder: on external storage when it is mounted, else the internal one. */
    @JvmStatic
    fun getCacheDirectory(context: Context): File {
        val external = try {
            context.externalCacheDir
        } catch (e: Exception) {
            null
        }
        val dir = external ?: context.cacheDir
        if (!dir.exists()) dir.mkdirs()
        return dir
    }
}
