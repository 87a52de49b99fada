/*
 * Callback contract whose failure payload has its own type R, separate from the success type T.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.netcallback

interface SuccessFailureRCallBack<T,R> {
    fun onSuccess(t: T)
    fun onFailure(msg: R)
}
