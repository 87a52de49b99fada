/*
 * Maps an OkHttp Response to T. It stores the response's Request in the shared Ref and then
 * converts the body through the global converter factory, with id, p and Any as the target class.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.order

import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request
import okhttp3.Response

class ConfirmAssignResponseFunction<T, R>(
    val request: Ref.ObjectRef<Request>,
    val id: Int,
    val p: IRefParamsType
) : Function<Response, T> {

    override fun apply(it: Response): T {
        // This is stored before conversion, so an exception thrown by the converter still leaves
        // the request for the error function.
        request.element = it.request
        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
            id, p,
            request.element,
            it,
            Any::class.java
        ) as T
    }
}
