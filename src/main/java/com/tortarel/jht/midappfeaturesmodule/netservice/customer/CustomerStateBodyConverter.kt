/*
 * Converts an OkHttp response into a typed result for an RxJava map step through the shared
 * converter factory, using the customer state model class as the target, and records the
 * response's request in a shared holder.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.customer.CusUserStateModel

import io.reactivex.rxjava3.functions.Function

import kotlin.jvm.internal.Ref

import okhttp3.Request
import okhttp3.Response

/**
 * 包名：com.tortarel.jht.midappfeaturesmodule.netservice.customer
 */
class CustomerStateBodyConverter<T, R>(private val request: Ref.ObjectRef<Request>, private val id: Int, private val p: IRefParamsType) : Function<Response, T> {
    override fun apply(it: Response): T {
        // Setting the holder first lets the matching error handler report this request even when
        // the conversion below throws.
        request.element = it.request
        // The unchecked cast to T means a wrong T surfaces only where the emitted value is used.
        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                id,
                p,
                request.element,
                it,
                CusUserStateModel::class.java
        ) as T
    }
}
