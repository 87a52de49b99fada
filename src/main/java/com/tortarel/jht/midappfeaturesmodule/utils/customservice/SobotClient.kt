package com.tortarel.jht.midappfeaturesmodule.utils.customservice

import android.content.Context
import android.content.Intent
import com.tortarel.jht.midappfeaturesmodule.utils.WebViewUtil

/**
 * Opens the customer-service conversation, an h5 page, in the app's web screen.
 */
class SobotClient private constructor() {

    /** The screen that shows the conversation page [url]. */
    fun getSobotMainActivity(context: Context, url: String): Intent =
        WebViewUtil.getWebIntent(context, url)

    companion object {
        private val INSTANCE = SobotClient()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
