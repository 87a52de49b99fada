package com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble

/**
 * Receives the text (BubblePopupModel.id) of the tapped item.
 */
fun interface BubblePopupCallback : BubblePopupBaseCallback {
    fun click(name: String)
}
