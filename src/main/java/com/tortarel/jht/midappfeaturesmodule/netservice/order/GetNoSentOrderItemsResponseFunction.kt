/*
 * Converts the unsent-items response into T. It saves the response's Request into the shared Ref
 * and hands the body, id and p to the global converter factory, using ArrayList as the target
 * class.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.order

import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import io.reactivex.rxjava3.functions.Function
import java.util.ArrayList
import kotlin.jvm.internal.Ref
import okhttp3.Request
import okhttp3.Response

class GetNoSentOrderItemsResponseFunction<T, R>(
    val request: Ref.ObjectRef<Request>,
    val id: Int,
    val p: IRefParamsType
) : Function<Response, T> {
    override fun apply(it: Response): T {
        request.element = it.request
        // The raw ArrayList class carries no element type; p is passed alongside it.
        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
            id, p,
            request.element,
            it,
            ArrayList::class.java
        ) as T
    }
}
