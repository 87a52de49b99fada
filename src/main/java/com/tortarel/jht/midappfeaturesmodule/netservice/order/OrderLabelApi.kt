/*
 * Wraps the gateway endpoints for order labels and fair-order pictures, and returns most results
 * as RxJava Maybe streams. Sale-order labels use the orderlabel endpoints, and book-order labels
 * use the fairorderlabel endpoints; the Boolean dispatchers choose between the two. Each request
 * builds its params with JsonParamsUtils, posts them through OkHttpUtils and passes the response
 * to dataConversion, which parses the body on the computation scheduler. modifyFairOrderPics is
 * the exception and reports through an OkHttpCallback.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.order

import com.alibaba.fastjson.JSONObject
import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback
import com.tortarel.jht.basemodule.utils.net.callback.ParseDataUtils
import com.tortarel.jht.basemodule.utils.net.converters.IRefParamsType
import com.tortarel.jht.basemodule.utils.net.converters.RefParamsType
import com.tortarel.jht.midappfeaturesmodule.model.response.order.CustomerOrderLabelModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.Request
import okhttp3.Response

object OrderLabelApi {
    /**
     * 获取自定义订单标签
     * isSaleOrder true：销售单标签 isSaleOrder false：预定单标签
     */
    @JvmStatic
    fun getCustomLabels(isSaleOrder:Boolean): Maybe<ArrayList<CustomerOrderLabelModel>> {
        // A true value selects the sale-order endpoint, which returns the label list directly. A
        // false value selects the fair-order endpoint, whose labels are unwrapped from a JSON
        // object.
        return if(isSaleOrder) getCustomOrderLabels() else getCustomBookOrderLabels()
    }

    /**
     * 获取自定义订单标签
     */
    @JvmStatic
    fun getCustomOrderLabels(): Maybe<ArrayList<CustomerOrderLabelModel>> {
        // No data params are added, so only the builder's own fields are posted.
        val params: MutableMap<String, Any?> = JsonParamsUtils.builder().build()
        return  OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/orderlabel/getcustomorderlabels"))
            .params(params)
            .build()
            .rxJava
            .dataConversion<ArrayList<CustomerOrderLabelModel>>()
    }

    /**
     * 获取预定订单标签
     */
    @JvmStatic
    fun getCustomBookOrderLabels(): Maybe<ArrayList<CustomerOrderLabelModel>> {
        val params: MutableMap<String, Any?> = JsonParamsUtils.builder().build()
        return  OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/fairorderlabel/getlabels"))
            .params(params)
            .build()
            .rxJava
            .dataConversion<JSONObject>()
            .map {

                // A response without a "labels" key gives an empty list, not an error.
                if(it.containsKey("labels")){
                    val array = it.getJSONArray("labels")
                    array.map {
                        // Each array element is cast to String, and that same string fills both
                        // constructor arguments of the model.
                        CustomerOrderLabelModel(it as String,it)
                    }.toCollection(arrayListOf())
                }else arrayListOf()
            }
    }
    /**
     * 获取预定单标签
     */
    @JvmStatic
    fun getBookOrderLabels(): Maybe<ArrayList<String>> {
        val params: MutableMap<String, Any?> = JsonParamsUtils.builder().build()
        return  OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/fairorderlabel/getlabels"))
            .params(params)
            .build()
            .rxJava
            .dataConversion<JSONObject>()
            .map {

                // This uses the same endpoint as getCustomBookOrderLabels but keeps the labels as
                // plain strings.
                if(it.containsKey("labels")){
                    val array = it.getJSONArray("labels")
                    array.map {
                        it as String
                    }.toCollection(arrayListOf())
                }else arrayListOf()
            }
    }
    //保存订单标签
    fun saveCustomLabels(isSaleOrder: Boolean, labels:String): Maybe<Any> {
        // The single string arrives as a vararg of length one, so it is sent unchanged.
        if(isSaleOrder) return saveCustomOrderLabels(labels)
        else return  saveCustomBookOrderLabels(labels)

    }
    //保存销售单自定义标签
    fun saveCustomOrderLabels(vararg labels:String): Maybe<Any> {
        // The labels are joined with the default ", " separator, so ("a", "b") is sent as the
        // single string "a, b".
        val params: MutableMap<String, Any?> = JsonParamsUtils.builder()
            .addDataParam("labels",labels.joinToString())
            .build()
        return  OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/orderlabel/savecustomorderlabels"))
            .params(params)
            .build()
            .rxJava
            .dataConversion<Any>()
    }
    //预定单添加标签
    fun saveCustomBookOrderLabels(vararg labels:String): Maybe<Any> {
        // Unlike the sale-order save, this passes the vararg array itself as the "labels" value,
        // not a joined string.
        val params: MutableMap<String, Any?> = JsonParamsUtils.builder()
            .addDataParam("labels", labels)
            .build()
        return  OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/fairorderlabel/addlabels"))
            .params(params)
            .build()
            .rxJava
            .dataConversion<Any>()
    }
    //删除自定义标签
    fun removeCustomOrderLabels(isSaleOrder: Boolean,vararg labels:String): Maybe<Any> {
        // The sale branch joins the labels into one comma-separated string, while the book branch
        // sends the array, which mirrors the two save methods.
        if(isSaleOrder){
            val params: MutableMap<String, Any?> = JsonParamsUtils.builder()
                .addDataParam("labels",labels.joinToString())
                .build()
            return  OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/orderlabel/removecustomorderlabels"))
                .params(params)
                .build()
                .rxJava
                .dataConversion<Any>()
        }else{
            val params: MutableMap<String, Any?> = JsonParamsUtils.builder()
                .addDataParam("labels", labels)
                .build()
            return  OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("/webapi/jht/api/fairorderlabel/deletelabels"))
                .params(params)
                .build()
                .rxJava
                .dataConversion<Any>()
        }

    }

    //修改预定单图片
    @JvmStatic
    fun modifyFairOrderPics(oId:String,pics:ArrayList<String>, callBack: OkHttpCallback<String>) {
        val params: MutableMap<String, Any?> = JsonParamsUtils.builder()
            .addDataParam("oId",oId)
            .addDataParam("pics",pics)
            .build()
        // This call is callback-based rather than Rx, so the result reaches callBack through
        // execute.
        OkHttpUtils.postString()
            .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/fairorder/modifypics"))
            .params(params)
            .build()
            .execute(callBack)
    }

    //在计算线程把响应体转换成 T，出错时交给 ParseDataUtils 统一处理
    private inline fun <reified T> Maybe<Response>.dataConversion(id: Int = 0): Maybe<T> {
        // The anonymous subclass of RefParamsType<T> captures the reified type T so that the
        // converter can read the full generic type, such as ArrayList<CustomerOrderLabelModel>.
        val p: IRefParamsType = object : RefParamsType<T>() {}
        // This variable is shared between map and onErrorResumeNext so that the error handler
        // receives the request. It stays null if the error comes before any response is mapped.
        var request: Request? = null
        // The observeOn call moves body conversion to the computation scheduler, so downstream
        // operators also run there unless they switch threads again.
        return observeOn(Schedulers.computation())
            .map {
                // The request is recorded before conversion, so it is already set if the
                // conversion itself throws.
                request = it.request
                OkHttpUtils.getInstance().converterFactory
                    .responseBodyConverter(id, p, request, it, T::class.java) as T
            }
            .onErrorResumeNext { Maybe.error<T>(ParseDataUtils.handleError(it, request)) }
    }
}
