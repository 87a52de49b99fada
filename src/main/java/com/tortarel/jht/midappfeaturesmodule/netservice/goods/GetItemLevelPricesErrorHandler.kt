/*
 * Wraps whatever ParseDataUtils.handleError returns for a failure, together with the request held
 * in a shared Ref, in a Maybe error.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.goods

import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function
import kotlin.jvm.internal.Ref
import okhttp3.Request

//错误数据处理
class GetItemLevelPricesErrorHandler<T : Any, R : IRefParamsType>(private val request: Ref.ObjectRef<Request?>) : Function<Throwable, MaybeSource<out T>> {

	override fun apply(it: Throwable): MaybeSource<out T> {
		// No fallback value is produced. request.element is null if no request was recorded in
		// this Ref before the error.
		return Maybe.error(ParseDataUtils.handleError(it, request.element))
	}
}
