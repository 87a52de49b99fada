/*
 * Converts the OkHttp response of the test-login user-info reload into type T using the shared
 * converter factory. Before converting, it stores the response's request in a reference that an
 * error mapper may also hold.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.customer

import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request
import okhttp3.Response

//测试登录 重新获取用户信息接口
internal  class TestLoginResetUserInfoResponseMapper<T : Any?, R : Any?>(
    private val request: Ref.ObjectRef<Request>,
    private val id:Int,
    private val p:IRefParamsType
) : Function<Response, T> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(it: Response): T {
        // Set before conversion, so an error mapper reading the same reference sees the request
        // behind this response, even if conversion fails.
        request.element = it.request
        // The factory is always asked for Any; the cast to T is unchecked, so a mismatched T
        // surfaces only when the result is used.
        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
            id,
            p,
            request.element,
            it,
            Any::class.java
        ) as T
    }

}
