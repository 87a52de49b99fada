/*
 * Writes a label/value pair into two TextViews, with first going to oneTv and second to twoTv. The
 * pair type matches what TransferDetailTextStyleFunction returns.
 */
package com.tortarel.juhuotong.speed.ui.transfer

import android.widget.TextView

import io.reactivex.rxjava3.functions.Consumer

class TransferDetailTextStyleConsumer(
    private val oneTv: TextView,
    private val twoTv: TextView
) : Consumer<Pair<String, String>> {
    override fun accept(it: Pair<String, String>) {
        oneTv.text = it.first
        twoTv.text = it.second
    }
}
