/*
 * Replaces DFPay's selected images with the list from the upload dialog. It then sets the picture
 * label to "无" (none) when the list is empty, or to "已上传 N 张" (N uploaded) otherwise, e.g. three
 * images give "已上传 3 张".
 */
package com.tortarel.jht.midappfeaturesmodule.dialog

import com.tortarel.jht.basemodule.model.ShowImageModel

internal class DFPayUploadPicCallback(val pay: DFPay) : DFUploadPic.Callback {
    override fun callback(list: ArrayList<ShowImageModel>) {
        pay.mSelectImageModel.clear()
        if (list.isNotEmpty()) {
            pay.mSelectImageModel.addAll(list)
        }
        pay.mPicTv.text =
            if (pay.mSelectImageModel.isEmpty()) "无" else "已上传 ${pay.mSelectImageModel.size} 张"
    }
}
