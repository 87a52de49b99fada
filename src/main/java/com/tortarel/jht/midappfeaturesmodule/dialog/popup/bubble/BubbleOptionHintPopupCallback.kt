package com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble

/**
 * click gets the hint text when the bubble is tapped; dismiss runs whenever the bubble closes.
 */
interface BubbleOptionHintPopupCallback {
    fun click(value: Any) {}

    fun dismiss() {}
}
