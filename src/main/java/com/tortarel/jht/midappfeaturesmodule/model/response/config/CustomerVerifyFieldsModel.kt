/*
 * One customer verify entry pairing a name and key with a nullable flag; the companion holds three
 * fixed key strings.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.config

data class CustomerVerifyFieldsModel(
    var name: String? = null,
    var key: String? = null,
    var value: Boolean? = null
) {

    companion object {
        const val REQUEST_KEY_LC_ID = "LcId"
        const val REQUEST_KEY_REMARK = "Remark"
        const val REQUEST_KEY_LABELS = "Labels"
    }
}
