/*
 * Parses a response body into QrCodeUrlModel for WechatApi.getOrderNoticeQrCode. It records the
 * response's request in the Ref shared with OrderNoticeQrCodeErrorHandler, then delegates to the
 * OkHttpUtils converter factory with id and p.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.wechat

import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.exception.ResponseException
import com.tortarel.jht.basemodule.utils.net.exception.ServerException
import com.tortarel.jht.midappfeaturesmodule.model.response.QrCodeUrlModel
import io.reactivex.rxjava3.functions.Function
import java.io.IOException
import kotlin.jvm.internal.Ref
import okhttp3.Request
import okhttp3.Response

class OrderNoticeQrCodeConverter<T, R>
constructor(private val request: Ref.ObjectRef<Request?>, private val id: Int, private val p: IRefParamsType) : Function<Response, T> {
    @Throws(ResponseException::class, ServerException::class, IOException::class)
    override fun apply(t: Response): T {
        // This runs before parsing, so a conversion failure still leaves the request for the error
        // handler to report.
        request.element = t.request
        // WechatApi supplies id 0 and a fresh OrderNoticeQrCodeParamType; the parsed value is cast
        // to T.
        return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(
            id, p, request.element, t, QrCodeUrlModel::class.java
        ) as T
    }
}
