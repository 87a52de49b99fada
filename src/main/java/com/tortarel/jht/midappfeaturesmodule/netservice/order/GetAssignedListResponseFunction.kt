/*
 * Response step of the assigned-list request. It records the Request from the OkHttp Response into
 * the Ref it shares with the error function, then lets the global converter factory decode the
 * body with id, p and AssignOrderModel as the target class.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.order

import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.order.AssignOrderModel
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request
import okhttp3.Response

class GetAssignedListResponseFunction<T, R>(
    val request: Ref.ObjectRef<Request>,
    val id: Int,
    val p: IRefParamsType
) : Function<Response, T> {
    override fun apply(it: Response): T {
        request.element = it.request
        // The cast to T is unchecked because of erasure, so a type mismatch surfaces only where
        // the value is later used.
        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
            id, p,
            request.element,
            it,
            AssignOrderModel::class.java
        ) as T
    }
}
