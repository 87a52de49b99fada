/*
 * Converts the raw HTTP response of the business-config request into a UserConfigModel, using the
 * converter factory shared through OkHttpUtils.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.config

import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.config.UserConfigModel
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request
import okhttp3.Response

class AppBusConfigResponseMapper(
    private val request: Ref.ObjectRef<Request>,
    private val id: Int,
    private val paramsType: IRefParamsType
) : Function<Response, UserConfigModel> {

    override fun apply(it: Response): UserConfigModel {

        // The request is stored in the shared holder before conversion, so
        // AppBusConfigErrorHandler can still report it if the conversion below throws.
        request.element = it.request

        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(id, paramsType, request.element, it, UserConfigModel::class.java) as UserConfigModel

    }
}
