/*
 * Converts an OkHttp Response to T through the app's converter factory, first storing the
 * response's request in a shared Ref so later steps can read it.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.goods

import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request
import okhttp3.Response

//返回数据转换
class DelCategoryResponseConverter<T, R : IRefParamsType>
	(private val request: Ref.ObjectRef<Request?>, private val id: Int, private val p: R) : Function<Response, T> {
	@Suppress("UNCHECKED_CAST")
	override fun apply(it: Response): T {
		// Set before converting, so anything reading this Ref still gets the request if conversion
		// throws.
		request.element = it.request
		// The target class is Any, so the cast to T is unchecked and a mismatch fails only where
		// the result is used.
		return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(id, p, request.element, it, Any::class.java) as T
	}

}
