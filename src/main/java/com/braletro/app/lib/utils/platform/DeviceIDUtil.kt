package com.braletro.app.lib.utils.platform

import android.content.Context
import com.braletro.app.lib.utils.JstUtilManager
import java.util.UUID

/**
 * A stable id for this installation: made once, kept in the app's preferences, the same on every
 * later call and start (until the app's data is cleared).
 */
object DeviceIDUtil {

    private const val PREFS = "jst_device_id"
    private const val KEY = "device_id"

    @Volatile
    private var deviceId: String? = null

    @JvmStatic
    fun getDeviceId(): String {
        deviceId?.let { return it }
        synchronized(this) {
            deviceId?.let { return it }
            val sp = JstUtilManager.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            var id = sp.getString(KEY, null)
            if (id.isNullOrEmpty()) {
                id = UUID.randomUUID().toString().replace("-", "")
                sp.edit().putString(KEY, id).commit()
            }
            deviceId = id
            return id
        }
    }
}
