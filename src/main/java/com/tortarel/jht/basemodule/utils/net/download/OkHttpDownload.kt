/*
 * Downloads a URL with the shared client and streams the body into a file through save2File,
 * reporting progress, success and failure to the listener. Network work and file writing run in
 * the enqueue callback on OkHttp's thread. Every listener call made after the request is built is
 * posted to the main thread through Platform.
 */
package com.tortarel.jht.basemodule.utils.net.download

import com.tortarel.jht.basemodule.utils.kotlin.file.FileInProgress
import com.tortarel.jht.basemodule.utils.kotlin.file.save2File
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.utils.Platform
import com.tortarel.jht.smallmodule.BaseApplication
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * 带进度的文件下载，文件保存到下载目录
 */
object OkHttpDownload {

    @JvmStatic
    fun download(url: String?, fileName: String, listener: OkHttpDownloadListener) {
        // A null or malformed URL makes the builder throw; that error is reported at once on the
        // calling thread, not posted.
        val request = try {
            Request.Builder().url(url ?: "").build()
        } catch (e: IllegalArgumentException) {
            listener.onError("下载地址错误：$url")
            return
        }
        OkHttpUtils.getInstance().okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Platform.get().execute { listener.onError(e.message ?: "下载失败") }
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    val body = it.body
                    if (!it.isSuccessful || body == null) {
                        Platform.get().execute { listener.onError("下载失败：${it.code}") }
                        return
                    }
                    // Starts at -1 so the first report, even 0, goes out; later reports go out
                    // only when the whole percent changes, e.g. 450 of 1000 bytes gives "45". With
                    // an unknown length, total is not positive, percent stays 0, and just one
                    // progress call is made.
                    var lastPercent = -1L
                    val uri = body.byteStream().save2File(BaseApplication.getAppContext(), fileName, progressCallback = object : FileInProgress(body.contentLength()) {
                        override fun inProgress(current: Long, total: Long) {
                            val percent = if (total > 0) current * 100 / total else 0
                            if (percent == lastPercent) return
                            lastPercent = percent
                            Platform.get().execute { listener.progress(current, total, percent.toString()) }
                        }
                    })
                    Platform.get().execute {
                        if (uri != null) listener.onSuccess(uri) else listener.onError("文件保存失败")
                    }
                }
            }
        })
    }
}
