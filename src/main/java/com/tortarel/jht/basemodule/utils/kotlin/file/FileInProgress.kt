package com.tortarel.jht.basemodule.utils.kotlin.file

/**
 * Progress of a file being written: inProgress gets the bytes written so far and totalSize, the
 * size expected (from the start).
 */
abstract class FileInProgress(val totalSize: Long) {
    abstract fun inProgress(current: Long, total: Long)
}
