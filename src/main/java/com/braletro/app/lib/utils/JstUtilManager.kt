package com.braletro.app.lib.utils

import android.annotation.SuppressLint
import android.content.Context

/**
 * The application context the library's utilities work with. It is set when the library is
 * initialised (StaticsManager.init); before that the running application is used.
 */
object JstUtilManager {

    private var appContext: Context? = null

    @JvmStatic
    var context: Context
        get() = appContext ?: currentApplication()
        set(value) {
            appContext = value.applicationContext ?: value
        }

    @SuppressLint("PrivateApi")
    private fun currentApplication(): Context =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
}
