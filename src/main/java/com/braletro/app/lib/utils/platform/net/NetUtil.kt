/*
 * getNetTypeFormat reads the active network from ConnectivityManager and reduces it to a short
 * label. For a mobile connection, the radio subtype is sorted into a generation. All callers share
 * the one instance returned by getInstance, which holds no state of its own.
 */
package com.braletro.app.lib.utils.platform.net

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

/**
 * The kind of network the device is on, for event reports.
 */
class NetUtil private constructor() {

    companion object {
        /**
         * Created when the companion is first used, so getInstance returns this same object on
         * every call.
         */
        private val instance = NetUtil()

        @JvmStatic
        fun getInstance(): NetUtil = instance
    }

    /** "NONE", "WIFI", "2G", "3G", "4G", "5G" or "MOBILE" (a mobile network of another kind). */
    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    fun getNetTypeFormat(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return "NONE"
        // A caller without the network-state permission gets a SecurityException here. It is
        // treated as having no network, so the result is NONE.
        val info = try {
            cm.activeNetworkInfo
        } catch (e: SecurityException) {
            null
        }
        // A network that exists but is still connecting counts as NONE, not as its type.
        if (info == null || !info.isConnected) return "NONE"
        if (info.type == ConnectivityManager.TYPE_WIFI) return "WIFI"
        // Any connected type other than Wi-Fi and mobile, such as Ethernet, is also reported as
        // MOBILE.
        if (info.type != ConnectivityManager.TYPE_MOBILE) return "MOBILE"
        // Subtypes not listed below, for example NETWORK_TYPE_UNKNOWN, fall through to MOBILE.
        return when (info.subtype) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_IDEN -> "2G"
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_HSPAP -> "3G"
            TelephonyManager.NETWORK_TYPE_LTE -> "4G"
            TelephonyManager.NETWORK_TYPE_NR -> "5G"
            else -> "MOBILE"
        }
    }
}
