/*
 * Fetches the tracking records for one logistics id as a Maybe: a POST is built, its body is
 * converted to LogisticTrackModel items on a computation thread, and errors go through
 * ParseDataUtils.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.logistics

import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import com.tortarel.jht.midappfeaturesmodule.model.response.logistics.LogisticTrackModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.Request

object LogisticsApi {

    fun getLogisticTrack(lId: String?): Maybe<List<LogisticTrackModel>> {
        // An anonymous subclass is created so the full List<LogisticTrackModel> type can be handed
        // to the converter below.
        val type: IRefParamsType = object : RefParamsType<List<LogisticTrackModel>>() {}
        // Remembers the last request so errors can be reported against it
        var request: Request? = null
      // A null lId is sent as an empty string, not left out.
      return  OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/logisticscompany/getlogistictrack"))
            .params(JsonParamsUtils.builder()
                .addDataParam("lId", lId?:"")
                .build())
            .build()
          .rxJava
          .observeOn(Schedulers.computation())
          .map<List<LogisticTrackModel>> { response ->
              request = response.request
              // The request is stored before conversion so parse failures are reported against it;
              // errors raised before any response reach handleError with request still null.
              OkHttpUtils.getInstance().converterFactory
                  .responseBodyConverter(0, type, request, response, List::class.java)
          }
          .onErrorResumeNext { error ->
              Maybe.error(ParseDataUtils.handleError(error, request))
          }
    }
}
