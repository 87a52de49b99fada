/*
 * Replaces any failure with a Maybe error that ParseDataUtils.handleError builds from the
 * throwable and the request in the shared Ref.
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
class GetBatchPageListErrorHandler<T : Any, R : IRefParamsType>(private val request: Ref.ObjectRef<Request?>) : Function<Throwable, MaybeSource<out T>> {

	override fun apply(it: Throwable): MaybeSource<out T> {
		// The error is never swallowed. request.element may be null when no response has been
		// converted through this Ref.
		return Maybe.error(ParseDataUtils.handleError(it, request.element))
	}
}
