/*
 * Maps a Maybe of raw responses to a parsed value or a saved file, and folds every failure into
 * one ResponseException via handleError. handleError keeps a server's code and message and
 * otherwise uses handleErrorTip's text. Each extension records the request of the response it
 * maps, so a server error raised while converting can be logged against it. dataConversion assumes
 * a gateway envelope, while parseDataOne peeks at the body first to choose how to parse it.
 */
package com.tortarel.jht.basemodule.utils.net.callback

import android.net.Uri
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.tortarel.jht.basemodule.utils.gson.GsonFactory
import com.tortarel.jht.basemodule.utils.kotlin.file.save2File
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.basemodule.utils.net.exception.ResponseException
import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import com.tortarel.jht.basemodule.utils.net.utils.NetPointEvent
import com.tortarel.jht.smallmodule.BaseApplication
import io.reactivex.rxjava3.core.Maybe
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.SocketTimeoutException

/**
 * 网络请求错误的统一处理
 */
object ParseDataUtils {

    /** 没有服务端错误码的错误（网络、解析等）使用的 code */
    const val CODE_LOCAL_ERROR = -1

    /**
     * 把请求链路上的任何错误转为 ResponseException：服务端错误保留其 code 和 msg 并记录打点，
     * 其他错误的 code 为 [CODE_LOCAL_ERROR]，message 为给用户的提示
     */
    @JvmStatic
    fun handleError(throwable: Throwable?, request: Request?): ResponseException {
        // A null throwable becomes a local error whose tip is the generic failure text.
        val e = throwable ?: Exception("请求失败")
        return when (e) {
            is ResponseException -> e
            is ServerException -> {
                if (request != null) {
                    NetPointEvent.addRequestBieErrorEvent(request, request.url.toString(), "错误码：${e.code}；错误信息：${e.message}")
                }
                ResponseException(e.code, e, e.message)
            }
            else -> ResponseException(CODE_LOCAL_ERROR, e, handleErrorTip(e))
        }
    }

    /**
     * 错误给用户的提示文字
     */
    @JvmStatic
    fun handleErrorTip(throwable: Throwable?): String {
        // SocketTimeoutException is itself an IOException, so it has to be tested first, or every
        // timeout would show the connection message.
        return when (throwable) {
            is ResponseException -> throwable.message ?: ""
            is ServerException -> throwable.message ?: ""
            is SocketTimeoutException -> "网络请求超时，请稍后重试"
            is IOException -> "网络连接失败，请检查网络"
            is JsonParseException, is ClassCastException, is NumberFormatException -> "数据解析异常"
            else -> throwable?.message ?: "请求失败"
        }
    }
}

/**
 * 网关响应按 T 解析（T 为 ResponseModel 时保留整个信封），错误统一为 ResponseException
 */
inline fun <reified T> Maybe<Response>.dataConversion(): Maybe<T> {
    // The anonymous subclass keeps T at run time, so the converter sees the full type such as
    // List<Model>, while T::class.java gives only List.
    val type: IRefParamsType = object : RefParamsType<T>() {}
    // Set inside map; it stays null when the failure happens upstream before any response, and
    // then no error event is logged.
    var request: Request? = null
    return map { response ->
        request = response.request
        OkHttpUtils.getInstance().converterFactory
            .responseBodyConverter(0, type, request, response, T::class.java) as T
    }.onErrorResumeNext { Maybe.error<T>(ParseDataUtils.handleError(it, request)) }
}

/**
 * 一步解析任意地址的响应：T 为 Response 时原样返回；带 code 的网关信封按 [dataConversion] 解析；
 * 其他 JSON 整体解析为 T；成功但没有内容时返回空字符串
 */
inline fun <reified T> Maybe<Response>.parseDataOne(): Maybe<T> {
    // The Response goes on unread and unclosed, so the subscriber must close it; a non-2xx status
    // becomes a ServerException instead.
    if (T::class.java == Response::class.java) {
        return this
            .map { response -> if (response.isSuccessful) response as T else throw ServerException(response.code, response.message) }
            .onErrorResumeNext { Maybe.error<T>(ParseDataUtils.handleError(it, null)) }
    }
    val type: IRefParamsType = object : RefParamsType<T>() {}
    var request: Request? = null
    return map { response ->
        request = response.request
        // peekBody buffers a copy without consuming the body, so the converter branch can still
        // read it.
        val peek = response.peekBody(Long.MAX_VALUE).string()
        when {
            !response.isSuccessful -> response.use { throw ServerException(response.code, response.message) }
            peek.isBlank() -> response.use { "" as T }
            // Only a JSON object with a code field counts as an envelope: {"code":0,"data":[1]}
            // goes to the converter, while [1] or {"id":1} is parsed whole as T. Text that is not
            // JSON throws and ends as a parse error.
            JsonParser.parseString(peek).let { it.isJsonObject && it.asJsonObject.has("code") } ->
                OkHttpUtils.getInstance().converterFactory
                    .responseBodyConverter(0, type, request, response, T::class.java) as T
            else -> response.use { GsonFactory.getSingletonGson().fromJson<T>(peek, type.type) }
        }
    }.onErrorResumeNext { Maybe.error<T>(ParseDataUtils.handleError(it, request)) }
}

/**
 * 把响应体保存为下载目录下的 fileName，返回文件 Uri
 */
fun Maybe<Response>.fileConversion(fileName: String): Maybe<Uri> {
    var request: Request? = null
    return map { response ->
        request = response.request
        response.use {
            if (!it.isSuccessful) throw ServerException(it.code, it.message)
            // With no body, the safe-call chain skips saving and, like a null from save2File, ends
            // in IllegalStateException; use closes the response either way.
            it.body?.byteStream().save2File(BaseApplication.getAppContext(), fileName)
                ?: throw IllegalStateException("文件保存失败")
        }
    }.onErrorResumeNext { Maybe.error<Uri>(ParseDataUtils.handleError(it, request)) }
}
