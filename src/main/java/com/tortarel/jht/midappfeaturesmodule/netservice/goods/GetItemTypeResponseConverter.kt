/*
 * Converts an OkHttp Response to T through the app's converter factory with String as the target
 * class, after storing the response's request in a shared Ref.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.goods

import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request
import okhttp3.Response

//返回数据转换
class GetItemTypeResponseConverter<T, R : IRefParamsType>
	(private val request: Ref.ObjectRef<Request?>, private val id: Int, private val p: R) : Function<Response, T> {
	@Suppress("UNCHECKED_CAST")
	override fun apply(it: Response): T {
		// Done before converting, so the request is kept for readers of this Ref even if the
		// conversion throws.
		request.element = it.request
		// The cast to T is unchecked, so a T other than String fails only where the value is used.
		return OkHttpUtils.getInstance().converterFactory.responseBodyConverter(id, p, request.element, it, String::class.java) as T
	}

}
