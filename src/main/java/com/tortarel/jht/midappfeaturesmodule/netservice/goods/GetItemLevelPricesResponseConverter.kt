/*
 * Converts an OkHttp Response into T with the app's converter factory, first recording the
 * response's request in a Ref shared with other steps.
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
class GetItemLevelPricesResponseConverter<T, R : IRefParamsType>
	(private val request: Ref.ObjectRef<Request?>, private val id: Int, private val p: R) : Function<Response, T> {
	@Suppress("UNCHECKED_CAST")
	override fun apply(it: Response): T {
		// Recorded before converting, so the request is kept for error handling even when
		// conversion throws.
		request.element = it.request
		// id and p go to the factory unchanged. ArrayList::class.java is only the raw type, so the
		// cast to T is unchecked.
		return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(id, p, request.element, it, ArrayList::class.java) as T
	}

}
