package com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelsingleselectpop

/**
 * Receives the option picked in the single-select popup.
 */
fun interface TopModelSingleSelectPopCallback {
    fun callback(selectModel: TopModelSingleSelectPopModel)
}
