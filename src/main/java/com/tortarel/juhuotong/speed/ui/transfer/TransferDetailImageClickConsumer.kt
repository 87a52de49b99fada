/*
 * Opens ShowImageListActivity for a single image. On each Unit emission it wraps the stored path
 * as the remotePath of one ShowImageModel. TransferDetailAdapter passes an empty path when an item
 * has no pic.
 */
package com.tortarel.juhuotong.speed.ui.transfer

import com.tortarel.jht.basemodule.model.ShowImageModel
import com.tortarel.jht.midappfeaturesmodule.widget.image.ShowImageListActivity

import io.reactivex.rxjava3.functions.Consumer

class TransferDetailImageClickConsumer(
    private val activity: TransferDetailActivity,
    private val path: String
) : Consumer<Unit> {
    override fun accept(it: Unit) {
        ShowImageListActivity.statActivity(
            activity,
            arrayListOf(ShowImageModel(remotePath = path))
        )
    }
}
