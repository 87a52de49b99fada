/*
 * Turns an OkHttp Response into T with the shared converter factory, recording the response's
 * request in a Ref that other steps holding it can read.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.goods

import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import io.reactivex.rxjava3.functions.Function
import java.util.ArrayList
import kotlin.jvm.internal.Ref
import okhttp3.Request
import okhttp3.Response

//返回数据转换
class GetBatchPageListResponseConverter<T, R : IRefParamsType>
	(private val request: Ref.ObjectRef<Request?>, private val id: Int, private val p: R) : Function<Response, T> {
	@Suppress("UNCHECKED_CAST")
	override fun apply(it: Response): T {
		// Stored first, so the request is already recorded if responseBodyConverter throws.
		request.element = it.request
		// ArrayList::class.java names only the raw list type. The element type is not carried by
		// it, and the cast to T is unchecked.
		return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(id, p, request.element, it, ArrayList::class.java) as T
	}

}
