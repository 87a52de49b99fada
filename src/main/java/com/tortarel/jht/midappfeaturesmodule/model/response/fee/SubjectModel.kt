package com.tortarel.jht.midappfeaturesmodule.model.response.fee

import java.io.Serializable

/**
 * A bookkeeping subject (account): its type, number (code), name and summary; feeType lists the
 * fee types it is filed under. An empty id is a subject not saved yet.
 */
data class SubjectModel(
    var id: String? = null,
    var type: String? = null,
    var code: String? = null,
    var name: String? = null,
    var summary: String? = null,
    var feeType: String? = null
) : Serializable {
    /** A copy to edit without touching this instance (for Java callers). */
    fun copy(): SubjectModel = SubjectModel(id, type, code, name, summary, feeType)
}
