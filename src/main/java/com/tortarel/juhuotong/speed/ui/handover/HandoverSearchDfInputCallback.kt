/*
 * Sends text from a DFOnlyInputText dialog to the activity: batch handling when the given view is
 * mInputBatchLl, lid handling for any other view.
 */
package com.tortarel.juhuotong.speed.ui.handover

import android.view.View
import com.tortarel.jht.midappfeaturesmodule.widget.DFOnlyInputText

class HandoverSearchDfInputCallback(
    private val type: View,
    private val activity: HandoverSearchActivity
) : DFOnlyInputText.Callback {

    override fun callback(str: String): Boolean {
        when (type) {
            activity.mInputBatchLl -> activity.handleInputBatch(str)
            else -> activity.handleInputLid(str)
        }
        return super.callback(str)
    }
}
