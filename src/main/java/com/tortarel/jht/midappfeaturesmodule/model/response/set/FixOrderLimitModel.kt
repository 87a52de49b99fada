/*
 * Nullable, mutable fields: day and hours as strings, excluded uids as a fastjson object.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.set

import com.alibaba.fastjson.JSONObject

data class FixOrderLimitModel(
    var fixedDay: String? = null,
    var hours: String? = null,
    var excludeUids: JSONObject? = null
)
