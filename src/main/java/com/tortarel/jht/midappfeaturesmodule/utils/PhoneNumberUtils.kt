/*
 * Opens the dialer with the number filled in. ACTION_DIAL leaves placing the call to the user.
 */
package com.tortarel.jht.midappfeaturesmodule.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

object PhoneNumberUtils {
    fun callPhone(context: Context, telNumber: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:$telNumber")
        intent.data = data
        context.startActivity(intent)
    }
}
