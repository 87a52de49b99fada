/*
 * Serializable share title and content text, both defaulting to empty.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response

import java.io.Serializable

data class ShareQrModel(
        /*标题*/
        var title: String? = "",
        /*内容*/
        var content: String? = ""
):Serializable{
}
