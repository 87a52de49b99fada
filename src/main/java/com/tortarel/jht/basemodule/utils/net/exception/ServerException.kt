/*
 * Exception carrying an integer code and an optional message, with no cause attached.
 */
package com.tortarel.jht.basemodule.utils.net.exception

data class ServerException(var code: Int, override var message: String? = null) : Exception(message)
