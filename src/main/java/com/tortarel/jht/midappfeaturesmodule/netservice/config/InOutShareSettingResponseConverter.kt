/*
 * Maps a raw OkHttp Response to a value of type T using the converter factory from OkHttpUtils.
 * Before parsing, it records the response's request in a mutable holder, so an error handler given
 * the same holder can pass that request along with any failure.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.exception.ResponseException
import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import io.reactivex.rxjava3.functions.Function
import java.io.IOException
import kotlin.jvm.Throws
import kotlin.jvm.internal.Ref
import okhttp3.Request
import okhttp3.Response

class InOutShareSettingResponseConverter<T, R>(
    Request: Ref.ObjectRef<Request?>,
    id: Int,
    p: IRefParamsType
) : Function<Response, T> {
    private val request: Ref.ObjectRef<Request?> = Request
    private val id: Int = id
    private val p: IRefParamsType = p

    @Throws(ResponseException::class, ServerException::class, IOException::class)
    override fun apply(it: Response): T {
        // This is set before conversion, so if the conversion below throws, the request is already
        // stored for the error handler.
        request.element = it.request
        // The factory is asked for Any, and the result is cast to T. Because T is erased, this
        // cast is not checked here.
        return OkHttpUtils.getInstance()
            .getConverterFactory().responseBodyConverter<Any>(
                id, p,
                request.element, it, Any::class.java
            ) as T
    }
}
