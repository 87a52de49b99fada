/*
 * Converts an OkHttp Response to T through the converter factory, after saving the response's
 * request into a shared Ref for other steps holding it.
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
class GetCategoriesResponseConverter<T, R : IRefParamsType>
	(private val request: Ref.ObjectRef<Request?>, private val id: Int, private val p: R) : Function<Response, T> {
	@Suppress("UNCHECKED_CAST")
	override fun apply(it: Response): T {
		// Must come before the conversion call, which receives request.element, and before any
		// failure, so the request stays available.
		request.element = it.request
		// The raw ArrayList class gives no element type. The unchecked cast lets a wrong T pass
		// until the value is used.
		return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(id, p, request.element, it, ArrayList::class.java) as T
	}

}
