/*
 * Converts the HTTP response of the save-required-fields request through the shared converter
 * factory. Before converting, it records the request in the shared holder for
 * SaveCusRequiredFieldsErrorHandler.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request
import okhttp3.Response

class SaveCusRequiredFieldsResponseMapper(
    private val request: Ref.ObjectRef<Request>,
    private val id: Int,
    private val paramsType: IRefParamsType
) : Function<Response, Any> {

    override fun apply(it: Response): Any {

        request.element = it.request

        // The converter's result is returned as Any without a cast, since callers receive
        // Maybe<Any>.
        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(id, paramsType, request.element, it, Any::class.java)

    }
}
