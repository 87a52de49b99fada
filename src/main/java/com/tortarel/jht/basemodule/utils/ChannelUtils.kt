/*
 * Reads two values about the installed app from the package manager through the application
 * context: the channel from manifest meta-data and the version name. getChannel returns a fixed
 * default when the key is absent or empty, and getVersionName falls back to a placeholder string,
 * reporting any lookup exception to CrashReport.
 */
package com.tortarel.jht.basemodule.utils

import android.content.pm.PackageManager
import com.tortarel.jht.smallmodule.BaseApplication
import com.tencent.bugly.crashreport.CrashReport

object ChannelUtils {
    @JvmStatic
    fun getChannel(): String {
        val context = BaseApplication.getAppContext()
        val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        val channel = appInfo.metaData.getString("UMENG_CHANNEL")
        return if (channel.isNullOrEmpty()) "jst" else channel
    }

    //获取App版本号
    @JvmStatic
    fun getVersionName(): String {
        // Stays as the returned value when the package info or its versionName is null, or when
        // the lookup throws.
        var versionName = "getVersionName"
        val context = BaseApplication.getAppContext()
        val packageManager = context.packageManager
        try {
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            if (packageInfo != null && packageInfo.versionName != null) {
                versionName = packageInfo.versionName
            }

        } catch (e: Exception) {
            CrashReport.postCatchedException(Throwable("getVersionName：$e"))
        }

        return versionName
    }
}
