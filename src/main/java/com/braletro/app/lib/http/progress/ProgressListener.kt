package com.braletro.app.lib.http.progress

/**
 * Progress of a transfer: bytes so far, total bytes (-1 when unknown), and whether it is complete.
 */
interface ProgressListener {
    fun update(bytesRead: Long, contentLength: Long, done: Boolean)
}
