/*
 * Adds only a nullable flag xx to the share fields of IShareUrlModel.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.share

data class ShareUrlModel(
    val xx:Boolean? = false
) : IShareUrlModel()
