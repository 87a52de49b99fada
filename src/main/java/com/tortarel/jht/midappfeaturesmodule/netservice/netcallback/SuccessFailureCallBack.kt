/*
 * Callback contract that delivers either a typed result or a failure message string.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.netcallback

interface SuccessFailureCallBack<T> {
    fun onSuccess(t: T)
    fun onFailure(msg: String)
}
