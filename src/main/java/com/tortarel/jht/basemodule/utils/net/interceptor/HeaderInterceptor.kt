/*
 * Adds identification headers to each request and then hands it down the OkHttp chain. Every
 * request gets app, version, device-description and timing headers. Only hosts accepted by
 * NetUtils.isAppHost also get device IDs and, when one exists, the session token. The request
 * body, if any, is decoded and recorded through NetPointEvent before the call proceeds. The
 * response is returned as received.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.tortarel.jht.basemodule.utils.net.interceptor

import android.app.Application
import android.net.TrafficStats
import com.tortarel.JustErp.lib.logic.config.AppConfig
import com.tortarel.JustErp.lib.logic.model.NetWorkEvent
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP
import com.tortarel.JustErp.lib.utils.Tools
import com.tortarel.jht.basemodule.constant.UserInfoManager
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.NetUtils
import com.tortarel.jht.basemodule.utils.net.utils.NetPointEvent
import java.io.IOException
import java.nio.charset.Charset
import kotlin.text.Charsets
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

/**
 * Stamps every outgoing request with app headers, and those to the app's own servers with device
 * and session headers too, records the request start,
 * and in debug builds posts request and response bodies on EventBus.
 */
class HeaderInterceptor(private val application: Application, private val versionName: String, private val versionCode: Int
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        // addHeader appends rather than replaces, so if the caller already set a header under one
        // of these names, both values are sent.
        var builder = chain.request().newBuilder()
                .addHeader("User-Agent", "JustErp/" + "Jht" + " Android/" + versionCode + ";" + versionName + ";" + Tools.getPhoneDescription() + ";" + Tools.getScreenDescription(application) + ";ev" + if (JustSP.getInstance().getIsTest()) 1 else 0)
                .addHeader("OS_TYPE", "Android")
                .addHeader("APP_VERSION", versionName)
                .addHeader("APP_NAME", "jht_new")
                .addHeader("net_speed", (if (TrafficStats.getUidRxBytes(application.applicationInfo.uid) == -1L) "0" else TrafficStats.getTotalRxBytes() / 1024).toString())
                .addHeader("request_ts", System.currentTimeMillis().toString())
        // request_ts carries epoch milliseconds, while request_h_sss carries a formatted local
        // time with milliseconds, read just after it.
        builder = builder.addHeader("request_h_sss", DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss SSS"))
                .addHeader("APP_VERSION_CODE", versionCode.toString())
                .addHeader("jst-screen", Tools.getScreenDescription(application))
                .addHeader("jst-static", Tools.getStaticDescription())
                .addHeader("jst-appv", versionName)
                .addHeader("jst-appkey", "android-jht")
        // The device IDs and the session token go only to the app's own servers; the token only
        // when one exists, otherwise the request goes out without it.
        if (NetUtils.isAppHost(chain.request().url().host())) {
            builder = builder.addHeader("jst-devid", Tools.getDeviceId())
                    .addHeader("jst-devuuid", Tools.getDeviceUUID(application))
            var token=UserInfoManager.getToken()
            if(token.isNotEmpty()){
                builder = builder.addHeader("u_sso_token",token)
            }else{
                Timber.tag("123===").d("获取token失败============")
                Timber.tag("123===").d("获取token失败============")
                Timber.tag("123===").d("获取token失败============")
            }
        }
        val request = builder.build()
        // Stays null for requests without a body, and NetPointEvent then receives that null.
        var requestBody: String? = null
        val body = request.body()
        if (body != null) {
            val buffer = Buffer()
            // Writing into a separate Buffer gives a string copy of the body without consuming the
            // body object that is sent below.
            body.writeTo(buffer)
            var charset: Charset? = Charsets.UTF_8
            val contentType = body.contentType()
            if (contentType != null) {
                // Takes the charset declared in Content-Type and falls back to UTF-8 when none is
                // declared, so the non-null assertion below holds.
                charset = contentType.charset(charset)
            }
            requestBody = buffer.readString(charset!!)
        }
        // The start event is recorded before proceed, so it exists even when the call then throws.
        NetPointEvent.addRequestStartEvent(request, request.url().toString(), requestBody)
        val response =chain.proceed(request)
        if (AppConfig.SHOW_DEBUG) {
            // Uses the request attached to the response rather than the local one.
            val sentRequest = response.request()
            if (sentRequest.body() != null && response.body() != null) {
                val buffer = Buffer()
                sentRequest.body()!!.writeTo(buffer)   // 拿到了A的请求体buffer
                //拿到responseBody
                val responseBody = response.body()!!
                val source = responseBody.source()
                // Pulls the whole response into the source's buffer so it can be read in full
                // below.
                source.request(Long.MAX_VALUE) // Buffer the entire body.

                // Reading a clone leaves the original buffer intact, so whoever receives the
                // response can still read its body.
                val preBuffer = source.buffer.clone()
                // Both bodies here are decoded with the platform default charset, not with the
                // Content-Type charset used for NetPointEvent above.
                val charset = Charset.defaultCharset()
                val responseBodyStr = preBuffer.readString(charset)
                EventBus.getDefault().post(NetWorkEvent(sentRequest.url().toString(), "新网关", buffer.readString(charset), responseBodyStr))
            }
        }
        return response
    }
}
