package com.tortarel.jht.midappfeaturesmodule.netservice

import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.dataConversion
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.address.ProvinceModel

import kotlin.jvm.JvmStatic

//地址相关
object AddressApi {

    /**
     * 获取全部地址信息
     */
    @JvmStatic
    fun getAll() = OkHttpUtils.postString()
        .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/area/getallareas"))
        .params(JsonParamsUtils.builder().build())
        .build()
        .getRxJava()
        .dataConversion<ArrayList<ProvinceModel>>()
}
