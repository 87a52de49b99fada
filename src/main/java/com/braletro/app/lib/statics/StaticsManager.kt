package com.braletro.app.lib.statics

import android.content.Context
import android.util.Log
import com.braletro.app.lib.utils.JstUtilManager

/**
 * Usage events of the app (app launch, foreground and background, pages, elements, custom events,
 * sign-in). There is no collecting server here: each event is written to the log and the latest
 * ones are kept in memory. Every event carries the common parameters set at init, the signed-in
 * user, and the domain it was meant for.
 */
class StaticsManager {

    companion object {
        private const val TAG = "StaticsManager"
        private const val MAX_KEPT = 200

        private var isDebug = false
        private var appKey = ""
        private var project: String? = null
        private var globalDomain = ""
        private val commonParams = mutableMapOf<String, String>()
        private var headers: Map<String, String>? = null
        private var onEvent: ((Map<String, Any?>) -> Unit)? = null
        private var loginInfo: LoginInfoSimple? = null

        /** The latest events, oldest first. */
        @JvmStatic
        val events = ArrayList<Map<String, Any?>>()

        /**
         * [commonParams] fills the parameters sent with every event; [headers] go with every event
         * too; [onEvent] is told of each event.
         */
        @JvmStatic
        fun init(
            isDebug: Boolean,
            context: Context,
            appKey: String,
            project: String?,
            urlRoot: String,
            commonParams: ((MutableMap<String, String>) -> Unit)?,
            headers: Map<String, String>?,
            onEvent: ((Map<String, Any?>) -> Unit)?
        ) {
            JstUtilManager.context = context
            this.isDebug = isDebug
            this.appKey = appKey
            this.project = project
            this.globalDomain = urlRoot
            this.commonParams.clear()
            commonParams?.invoke(this.commonParams)
            this.headers = headers
            this.onEvent = onEvent
        }

        @JvmStatic
        fun setGlobalDomain(domain: String) {
            globalDomain = domain
        }

        @JvmStatic
        fun login(info: LoginInfoSimple) {
            loginInfo = info
            record("login", null, null, null, "")
        }

        @JvmStatic
        fun logout() {
            record("logout", null, null, null, "")
            loginInfo = null
        }

        @JvmStatic
        fun onAppLaunch(urlRoot: String) = record("app_launch", null, null, null, urlRoot)

        @JvmStatic
        fun onAppForeground(urlRoot: String) = record("app_foreground", null, null, null, urlRoot)

        @JvmStatic
        fun onAppBackground(urlRoot: String) = record("app_background", null, null, null, urlRoot)

        @JvmStatic
        fun onPageStart(code: String, name: String, headers: Any?, urlRoot: String) =
            record("page_start", code, name, headers, urlRoot)

        @JvmStatic
        fun onPageEnd(code: String, urlRoot: String) = record("page_end", code, null, null, urlRoot)

        @JvmStatic
        fun element(elementCode: String, ext: Any?, urlRoot: String) =
            record("element", elementCode, null, ext, urlRoot)

        @JvmStatic
        fun sendEvent(eventId: String, ext: Any?, urlRoot: String) =
            record("event", eventId, null, ext, urlRoot)

        private fun record(type: String, code: String?, name: String?, ext: Any?, urlRoot: String) {
            val event = LinkedHashMap<String, Any?>()
            event["type"] = type
            event["app_key"] = appKey
            event["project"] = project
            event["domain"] = urlRoot.ifEmpty { globalDomain }
            event["time"] = System.currentTimeMillis()
            code?.let { event["code"] = it }
            name?.let { event["name"] = it }
            ext?.let { event["ext"] = it }
            event.putAll(commonParams)
            headers?.let { event.putAll(it) }
            loginInfo?.let {
                event["uid"] = it.uid
                event["ucoid"] = it.coId
            }
            synchronized(events) {
                events.add(event)
                if (events.size > MAX_KEPT) events.removeAt(0)
            }
            if (isDebug) Log.d(TAG, event.toString())
            onEvent?.invoke(event)
        }
    }
}
