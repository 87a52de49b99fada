/*
 * Converts an OkHttp Response into T with the OkHttpUtils converter factory, and stores the
 * response's request in a shared ref first.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.user

import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request
import okhttp3.Response

class GetUsersObConverter<T, R>(
    private val request: Ref.ObjectRef<Request>,
    private val id: Int,
    private val p: IRefParamsType
) : Function<Response, T> {
    override fun apply(it: Response): T {
        // Stored before conversion, so the request stays in the ref when the conversion throws.
        request.element = it.request
        // The raw class is ArrayList; id, p, request and response go to the factory, and the
        // result is cast to T.
        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
            id, p, request.element, it, ArrayList::class.java
        ) as T
    }
}
