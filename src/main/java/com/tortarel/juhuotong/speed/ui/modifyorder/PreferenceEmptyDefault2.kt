package com.tortarel.juhuotong.speed.ui.modifyorder

/**
 * Supplies an empty string as a fixed default on each call.
 */
internal object PreferenceEmptyDefault2 : () -> String {
    override fun  invoke(): String = ""
}
