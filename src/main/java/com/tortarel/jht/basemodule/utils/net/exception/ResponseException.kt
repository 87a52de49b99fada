/*
 * Wraps a caught throwable with an integer code and an optional message, passing both to
 * Exception.
 */
package com.tortarel.jht.basemodule.utils.net.exception

data class ResponseException(var code: Int, val throwable: Throwable, override var message: String? = null) : Exception(message,throwable)
