package com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble

import com.tortarel.jht.midappfeaturesmodule.model.model.BubblePopupModel

/**
 * Receives the whole model of the tapped item, so its data can be read back.
 */
abstract class BubblePopupModelCallback : BubblePopupBaseCallback {
    abstract fun click(t: BubblePopupModel)
}
