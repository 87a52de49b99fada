/*
 * Single-method callback that hands back a list of chosen TopModelSelectPopModel items.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog.popup.topmodelselectpop

fun interface TopModelSelectPopCallback {
    fun callback(selectList: java.util.ArrayList<TopModelSelectPopModel>)
}
