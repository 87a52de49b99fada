/*
 * Declares a method for each of GET, POST, PUT and DELETE that takes a RequestObject and returns
 * an OkHttp Response or throws IOException, plus a shared-headers getter.
 */
package com.braletro.app.lib.http

import java.io.IOException
import okhttp3.Headers
import okhttp3.Response

interface IHttp {
    @Throws(IOException::class)
    fun doGet(requestObject: RequestObject): Response

    @Throws(IOException::class)
    fun doPost(requestObject: RequestObject): Response

    @Throws(IOException::class)
    fun doPut(requestObject: RequestObject): Response

    @Throws(IOException::class)
    fun doDelete(requestObject: RequestObject): Response

    fun getCommonHeaders(): Headers
}
