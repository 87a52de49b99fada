/*
 * Callback that receives the confirmed multi-select picks as a list of
 * TopModelSingleSelectPopModel.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelsingleselectpop

fun interface TopModelMultipleSelectPopCallback {
    fun callback(selectModel: ArrayList<TopModelSingleSelectPopModel>)
}
