/*
 * Replaces DFPayAll's selected images with the returned list and sets the picture label to "无" or
 * the image count.
 */
package com.tortarel.jht.midappfeaturesmodule.dialog

import com.tortarel.jht.basemodule.model.ShowImageModel

class PicUploadCallback(private val payAll: DFPayAll) : DFUploadPic.Callback {

    override fun callback(list: java.util.ArrayList<ShowImageModel>) {
        payAll.mSelectImageModel.clear()

        if (list.isNotEmpty()) {
            payAll.mSelectImageModel.addAll(list)
        }

        payAll.mPicTv.text =
            if (payAll.mSelectImageModel.isEmpty()) "无" else "已上传 ${payAll.mSelectImageModel.size}" + " 张"
    }

}
