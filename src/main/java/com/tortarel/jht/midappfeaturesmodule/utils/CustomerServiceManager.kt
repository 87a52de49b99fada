/*
 * Opens the customer service chat page for the current company. It builds the page URL from the
 * company id and name, then starts the activity returned by SobotClient using the application
 * context.
 */
package com.tortarel.jht.midappfeaturesmodule.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.midappfeaturesmodule.utils.customservice.SobotClient
import com.tortarel.jht.smallmodule.BaseApplication
import kotlin.jvm.JvmStatic

object CustomerServiceManager {
    @JvmStatic
    fun gotoCustomServiceIntent() {
        var conversationUrl =
            "https://chat.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYSNUM&source=2"
        // Devices newer than API 23 get the v6 page with group and channel parameters; older
        // devices keep the basic page.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            conversationUrl =
                "https://chat.sobot.com/chat/h5/v6/index.html?sysnum=YOUR_SOBOT_SYSNUM&groupid=YOUR_SOBOT_GROUPID&source=2&channelid=19"

        }
        //商家id，使用公司Id，不要使用登录id
        val partnerId = UserInfoManager.getUCoId()
        // Values are URL-encoded before being appended, so characters like & or spaces in the name
        // stay inside their parameter.
        conversationUrl += "&partnerId=${Uri.encode("$partnerId")}"
        //商家名称
        val uName = UserInfoManager.getUCoName()
        // A null name would be sent as the text null, because the string template converts it
        // before encoding.
        conversationUrl += "&uname=${Uri.encode("$uName")}"

        val sobotMainActivity = SobotClient.getInstance().getSobotMainActivity(
            BaseApplication.getAppContext()!!, conversationUrl
        )
        BaseApplication.getAppContext()?.startActivity(sobotMainActivity)

    }
}
