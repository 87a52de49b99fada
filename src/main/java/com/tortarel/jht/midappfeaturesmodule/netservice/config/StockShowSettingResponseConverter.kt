/*
 * Converts an OkHttp Response into T through the converter factory of the OkHttpUtils singleton,
 * asking for StockShowSettingModel and passing along the id and params type.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.StockShowSettingModel

import io.reactivex.rxjava3.functions.Function

import kotlin.jvm.internal.Ref

import okhttp3.Request
import okhttp3.Response

public class StockShowSettingResponseConverter<T, R>(
    private val request: Ref.ObjectRef<Request?>,
    private val id: Int,
    private val p: IRefParamsType?
) : Function<Response, T> {

    override fun apply(t: Response): T {
        // Stores this response's request first, so an error handler holding the same reference can
        // pass it to handleError.
        request.element = t.request
        val tokenModelConverter =
            OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
                id,
                p,
                request.element,
                t,
                StockShowSettingModel::class.java
            )
        // Because T is erased, this cast is unchecked here; a mismatched result would only fail
        // where the caller uses it.
        return tokenModelConverter as T
    }
}
