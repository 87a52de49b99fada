package com.tortarel.jht.midappfeaturesmodule.dialog.popup.bubble

import android.view.View
import com.tortarel.jht.midappfeaturesmodule.model.model.BubblePopupModel

/**
 * For items with their own layout (BubblePopupModel.resLayoutId): refreshItemView fills each
 * item's view before it is shown.
 */
abstract class BubblePopupUiCallback : BubblePopupModelCallback() {
    abstract fun refreshItemView(view: View, t: BubblePopupModel)
}
