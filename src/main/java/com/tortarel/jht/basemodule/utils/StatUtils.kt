/*
 * Wraps the StaticsManager tracking calls, plus MobclickAgent profile calls at login and logout,
 * in one companion object that shares the tracking domain urlRoot. Most methods take an optional
 * domain; a non-null one overwrites urlRoot before the call and stays in effect for later calls
 * that pass none, and a null urlRoot is sent as an empty string. Every method except
 * setGlobalDomain wraps its work in a single try that catches any Throwable, prints it and posts
 * it to CrashReport, so tracking failures do not reach the caller.
 */
package com.tortarel.jht.basemodule.utils

import android.annotation.SuppressLint
import android.content.Context
import com.braletro.app.lib.statics.LoginInfoSimple
import com.braletro.app.lib.statics.StaticsManager
import com.braletro.app.lib.utils.platform.net.NetUtil
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.analytics.MobclickAgent

class StatUtils {
    companion object instance {
        /**
         * Starts as an empty string, so calls made before any domain is set send an empty root.
         */
        private var urlRoot: String? = "" // 埋点域名

        fun getUrlRoot(): String? {
            return urlRoot
        }

        /**
         * Unlike the domain parameters, this replaces urlRoot even with null.
         */
        fun setUrlRoot(value: String?) {
            urlRoot = value
        }

        fun init(context: Context, isDebug: Boolean, isSimulator: Boolean, domain: String? = null) {
            try {
                // A domain given here is used for this init and for every later call that passes
                // no domain of its own.
                domain?.let { urlRoot = it } // 初始化域名
                StaticsManager.init(
                    isDebug, context,
                    "android_jht",
                    "jht-track",
                    urlRoot ?: "",
                    { cmKey ->
                        cmKey.put("app_name", "jht_new")
                        cmKey.put("jht_appType", "jht_jsb")
                        // The network type is sent with a leading space before it.
                        cmKey.put("net_type", " " + NetUtil.getInstance().getNetTypeFormat(context))
                        // Booleans are sent as the strings "true" or "false".
                        cmKey.put("is_debug", isDebug.toString())
                        cmKey.put("is_simulator", isSimulator.toString())
                        // Read from the app's BuildConfig by reflection, so a failed lookup yields
                        // a marker string rather than an exception.
                        cmKey.put("build_time", getBuildInfo(context))
                    },
                    null,
                    null
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                CrashReport.postCatchedException(Exception("阿里埋点crash：", e))
            }
        }

        @SuppressLint("SimpleDateFormat", "PrivateApi")
        private fun getBuildInfo(context: Context): String {
            val packageName = context.packageName
            return try {
                // Looks up the BuildConfig class of the running package and its public BUILD_TIME
                // field; get(null) reads it as a static field.
                val buildTimeField =
                    Class.forName("$packageName.BuildConfig").getField("BUILD_TIME")
                val value = buildTimeField.get(null)
                // A missing value or a non-String value both give the text "null", and each caught
                // reflection exception gives its class name instead.
                if (value is String) value else "null"
            } catch (e: ClassNotFoundException) {
                "ClassNotFoundException"
            } catch (e: NoSuchFieldException) {
                "NoSuchFieldException"
            } catch (e: IllegalAccessException) {
                "IllegalAccessException"
            }
        }

        /**
         * Sends an element event with its code and extra data to the current urlRoot.
         */
        fun element(elementCode: String, ext: Any?, domain: String?) {
            try {
                domain?.let { urlRoot = it } // 初始化域名
                StaticsManager.element(
                    elementCode, ext, urlRoot ?: ""
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                CrashReport.postCatchedException(Exception("阿里埋点crash：", e))
            }
        }

        fun login(uid: String, uname: String, ucoid: String, uconame: String) {
            try {
                val simple = LoginInfoSimple(uid, uname, ucoid, uconame, null)
                StaticsManager.login(simple)
                // These run in the same try as StaticsManager.login, so if that call throws, no
                // MobclickAgent profile is set.
                MobclickAgent.onProfileSignIn(uid)
                MobclickAgent.userProfile("uid", uid)
                MobclickAgent.userProfile("ucoid", ucoid)
            } catch (e: Throwable) {
                e.printStackTrace()
                CrashReport.postCatchedException(Exception("阿里埋点crash：", e))
            }
        }

        fun logout() {
            try {
                StaticsManager.logout()
                // If StaticsManager.logout throws, the MobclickAgent sign-off is skipped.
                MobclickAgent.onProfileSignOff()
            } catch (e: Throwable) {
                e.printStackTrace()
                CrashReport.postCatchedException(Exception("阿里埋点crash：", e))
            }
        }

        /**
         * Each of the three app lifecycle methods below sends only the current urlRoot after the
         * optional domain update.
         */
        fun onAppBackground(domain: String? = null) {
            try {
                domain?.let { urlRoot = it } // 初始化域名
                StaticsManager.onAppBackground(
                    urlRoot ?: ""
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                CrashReport.postCatchedException(Exception("阿里埋点crash：", e))
            }
        }

        fun onAppForeground(domain: String? = null) {
            try {
                domain?.let { urlRoot = it } // 初始化域名
                StaticsManager.onAppForeground(
                    urlRoot ?: ""
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                CrashReport.postCatchedException(Exception("阿里埋点crash：", e))
            }
        }

        fun onAppLaunch(domain: String? = null) {
            try {
                domain?.let { urlRoot = it } // 初始化域名
                StaticsManager.onAppLaunch(
                    urlRoot ?: ""
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                CrashReport.postCatchedException(Exception("阿里埋点crash：", e))
            }
        }

        /**
         * Sends the page start with no headers.
         */
        fun onPageStart(pageCode: String, pageName: String, domain: String? = null) {
            try {
                domain?.let { urlRoot = it } // 初始化域名
                StaticsManager.onPageStart(
                    code = pageCode, name = pageName, headers = null, urlRoot = urlRoot ?: ""
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                CrashReport.postCatchedException(Exception("阿里埋点crash：", e))
            }
        }

        /**
         * Same as the overload above, except that ext is forwarded as the headers.
         */
        fun onPageStart(pageCode: String, pageName: String,ext: Any? = null, domain: String? = null) {
            try {
                domain?.let { urlRoot = it } // 初始化域名
                StaticsManager.onPageStart(
                    code = pageCode, name = pageName, headers = ext, urlRoot = urlRoot ?: ""
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                CrashReport.postCatchedException(Exception("阿里埋点crash：", e))
            }
        }

        /**
         * Sends the page end by code, after the same optional domain update.
         */
        fun onPageEnd(pageCode: String, domain: String? = null) {
            try {
                domain?.let { urlRoot = it } // 初始化域名
                StaticsManager.onPageEnd(
                    code = pageCode, urlRoot ?: ""
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                CrashReport.postCatchedException(Exception("阿里埋点crash：", e))
            }
        }

        /**
         * Sends a custom event with optional extra data.
         */
        fun sendEvent(eventId: String, ext:Any? = null, domain: String? = null) {
            try {
                domain?.let { urlRoot = it } // 初始化域名
                StaticsManager.sendEvent(
                    eventId, ext, urlRoot ?: ""
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                CrashReport.postCatchedException(Exception("阿里埋点crash：", e))
            }
        }

        /**
         * The domain update happens outside the try, and StaticsManager is called only when
         * urlRoot is non-null, which can be false only after setUrlRoot(null).
         */
        fun setGlobalDomain(domain: String?) {
            domain?.let { urlRoot = it }
            try {
                urlRoot?.let {
                    StaticsManager.setGlobalDomain(
                       it
                    )
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                CrashReport.postCatchedException(Exception("阿里埋点crash：", e))
            }
        }
    }

}
