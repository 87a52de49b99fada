package com.tortarel.jht.midappfeaturesmodule.utils.customservice

import android.content.Context
import android.os.Environment

object FileUtils {

    /** The root of the shared storage, or the app's own files folder when none is mounted. */
    @JvmStatic
    fun getRootDir(context: Context): String =
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            Environment.getExternalStorageDirectory().absolutePath
        } else {
            context.filesDir.absolutePath
        }
}
