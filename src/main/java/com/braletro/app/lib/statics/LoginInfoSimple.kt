package com.braletro.app.lib.statics

/**
 * The signed-in user that events are reported for: user id and name, company id and name, and
 * extra fields.
 */
data class LoginInfoSimple(
    val uid: String,
    val uname: String,
    val coId: String,
    val coName: String,
    val ext: Map<String, Any?>?
)
