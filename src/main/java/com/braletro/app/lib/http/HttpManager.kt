/*
 * Wraps an IHttp implementation, forwarding each verb call to it, and adds coroutine helpers that
 * run on the IO dispatcher. request shrinks local JPG/PNG files named in the request, swaps their
 * paths for the compressed copies, then dispatches by method name and returns the body text.
 * download streams a GET response into the app cache directory, reports progress on the main
 * dispatcher, and returns the file only when the byte count checks out. Both helpers call through
 * the shared companion instance, which the constructor sets, so a manager must exist before either
 * runs.
 */
package com.braletro.app.lib.http

import com.braletro.app.lib.http.progress.ProgressListener
import com.braletro.app.lib.utils.JstUtilManager
import com.braletro.app.lib.utils.platform.StorageUtils
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.resolution
import id.zelory.compressor.constraint.size
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Headers
import okhttp3.Response

class HttpManager(private val iHttp: IHttp) : IHttp {

    companion object {
        /**
         * Holds the most recently constructed manager; reading it before any construction throws,
         * which isInit lets callers check first.
         */
        lateinit var instance: HttpManager

        fun isInit() = this::instance.isInitialized
    }

    override fun doPost(requestObject: RequestObject): Response = iHttp.doPost(requestObject)

    override fun doGet(requestObject: RequestObject): Response = iHttp.doGet(requestObject)

    override fun doPut(requestObject: RequestObject): Response = iHttp.doPut(requestObject)

    override fun doDelete(requestObject: RequestObject): Response = iHttp.doDelete(requestObject)

    override fun getCommonHeaders(): Headers = iHttp.getCommonHeaders()

    /**
     * Each new manager replaces the shared instance, so a later construction redirects request and
     * download for every caller.
     */
    init {
        instance = this
    }

    var appKey: String = ""

    var appChannel: String = ""

    /**
     * Yields the body text, or null when the response has no body; the method string must be
     * lowercase to match, and any other value falls back to POST.
     */
    suspend fun request(requestObject: RequestObject) = withContext(Dispatchers.IO) {
        //进行图片压缩
        if (requestObject.contentType == "multipart/form-data") {
            requestObject.multiFileParams?.let {
                for (entry in it) {
                    if (entry.value.endsWith(".jpg") || entry.value.endsWith(".png")) {
                        // The entry's path is overwritten in place, so the caller's map afterwards
                        // points at the compressed copy. The suffix check is case-sensitive, so a
                        // ".JPG" file is sent untouched.
                        entry.value = Compressor.compress(JstUtilManager.context, File(entry.value)) {
                            resolution(1280, 720)
                            // The cap is 3072 KiB, i.e. 3,145,728 bytes, alongside the 1280x720
                            // target resolution.
                            size(3072 * 1024)
                        }.absolutePath
                    }
                }
            }
        }
        // Single-file bodies carry their path in data; any image/ subtype gets the same
        // compression as multipart entries.
        if (requestObject.contentType.startsWith("image/")) {
            requestObject.data?.let {
                if (it.endsWith(".jpg") || it.endsWith(".png")) {
                    requestObject.data = Compressor.compress(JstUtilManager.context, File(it)) {
                        resolution(1280, 720)
                        size(3072 * 1024)
                    }.absolutePath
                }
            }
        }

        when (requestObject.method) {
            "get" -> instance.doGet(requestObject).body?.string()
            "post" -> instance.doPost(requestObject).body?.string()
            "put" -> instance.doPut(requestObject).body?.string()
            "delete" -> instance.doDelete(requestObject).body?.string()
            else -> instance.doPost(requestObject).body?.string()
        }
    }

    suspend fun download(
        requestObject: RequestObject,
        progressListener: ProgressListener?,
    ) = withContext(Dispatchers.IO) {
        var ios: InputStream? = null
        var fos: FileOutputStream? = null
        var file: File? = null
        try {
            val response = instance.doGet(requestObject)
            // A missing body yields null before any file is created.
            val body = response.body ?: return@withContext null
            ios = body.byteStream()
            val filePath = StorageUtils.getCacheDirectory(JstUtilManager.context)
            val endPath = requestObject.url.lastIndexOf("?")
            // The suffix starts at the last dot before any query string; for a/b.apk?v=2 it is
            // ".apk". A URL with no dot gives -1, substring then throws, and the catch returns
            // null.
            val suffixes = if (endPath < 0) requestObject.url.lastIndexOf(".") else requestObject.url.lastIndexOf(".", endPath)

            // The millisecond timestamp prefix keeps repeat downloads of one URL from sharing a
            // file name.
            val fileName = if (endPath < 0) {
                System.currentTimeMillis().toString() + requestObject.url.substring(suffixes)
            } else {
                System.currentTimeMillis().toString() + requestObject.url.substring(suffixes,
                    endPath)
            }

            file = File(filePath, fileName)
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            if (!file.exists()) {
                file.createNewFile()
            }
            fos = FileOutputStream(file)
            val b = ByteArray(1024)
            var total: Long = 0
            val contentLength: Long = body.contentLength()
            // An initial report of zero lets the listener show progress before the first chunk
            // arrives.
            withContext(Dispatchers.Main) {
                progressListener?.update(total, contentLength, false)
            }
            var len: Int
            while (ios.read(b).also { len = it } != -1) {
                fos.write(b, 0, len)
                total += len.toLong()
                // Every 1024-byte chunk switches to the main dispatcher to report, so each read
                // waits for that switch.
                withContext(Dispatchers.Main) {
                    progressListener?.update(total, contentLength, false)
                }
            }
            // Only a download whose byte count equals the reported length counts as complete. If
            // the length is unknown, contentLength() is -1 and a download read to the end counts
            // as complete.
            if (total == contentLength || contentLength < 0) {
                withContext(Dispatchers.Main) {
                    progressListener?.update(total, contentLength, true)
                }
                return@withContext file
            }
            return@withContext null
        } catch (e: Exception) {
            // A failure after the file was created deletes the partial file before returning null.
            if (file != null && file.exists()) {
                file.delete()
            }
            return@withContext null
        } finally {
            // Streams are closed on every path, including the early null return and exceptions.
            ios?.close()
            fos?.flush()
            fos?.close()
        }
    }
}
