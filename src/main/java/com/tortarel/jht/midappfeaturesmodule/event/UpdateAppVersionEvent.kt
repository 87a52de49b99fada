/*
 * Wraps one action string in an event, with the companion holding the known action values as
 * constants.
 */
package com.tortarel.jht.midappfeaturesmodule.event

data class UpdateAppVersionEvent(val action: String) {
    companion object {
        //是否再次提示
        const val APP_VERSION_SHOW_NO_AGAIN = "app_version_show_no_again"
        const val NET = "net"//请求app version
        const val ORDER_APP_VERSION_SHOW = "order_app_version_show"
    }
}
