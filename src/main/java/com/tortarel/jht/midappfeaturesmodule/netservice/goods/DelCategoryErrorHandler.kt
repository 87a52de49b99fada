/*
 * Maps any stream failure to a Maybe error that ParseDataUtils.handleError builds from the
 * throwable and the request held in a shared Ref.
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
class DelCategoryErrorHandler<T : Any, R : IRefParamsType>(private val request: Ref.ObjectRef<Request?>) : Function<Throwable, MaybeSource<out T>> {

	override fun apply(it: Throwable): MaybeSource<out T> {
		// request.element is still null if nothing has stored a request in this Ref before the
		// failure.
		return Maybe.error(ParseDataUtils.handleError(it, request.element))
	}
}
