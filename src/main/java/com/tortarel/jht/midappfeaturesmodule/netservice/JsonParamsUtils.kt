package com.tortarel.jht.midappfeaturesmodule.netservice

import com.tortarel.jht.midappfeaturesmodule.model.request.PageRequest

/**
 * Builds the JSON body of a gateway call: the named fields or the model of "data", the page of
 * a list call ("page") and any other top-level key.
 */
class JsonParamsUtils private constructor(private val type: JsonParamsTypeEnum) {

    private val params = linkedMapOf<String, Any?>()
    private val dataParams = linkedMapOf<String, Any?>()
    private var dataModel: Any? = null

    /** A top-level key of the body. */
    fun addParam(key: String, value: Any?): JsonParamsUtils {
        params[key] = value
        return this
    }

    /** One field of "data"; a later call with the same key replaces the value. */
    fun addDataParam(key: String, value: Any?): JsonParamsUtils {
        dataParams[key] = value
        return this
    }

    /** The whole "data" payload (a model, a map, a list or a single value). */
    fun addDataModel(model: Any?): JsonParamsUtils {
        dataModel = model
        return this
    }

    @JvmOverloads
    fun addPageParam(current: Int, pageSize: Int = DEFAULT_PAGE_SIZE): JsonParamsUtils =
        addParam("page", PageRequest(current, pageSize))

    /** "data" is the model when one was given, else the fields added one by one. */
    fun build(): MutableMap<String, Any?> {
        val body = linkedMapOf<String, Any?>()
        if (dataModel != null) {
            body["data"] = dataModel
        } else if (dataParams.isNotEmpty() || type == JsonParamsTypeEnum.COMMON) {
            body["data"] = dataParams
        }
        body.putAll(params)
        return body
    }

    companion object {
        private const val DEFAULT_PAGE_SIZE = 50

        @JvmStatic
        @JvmOverloads
        fun builder(type: JsonParamsTypeEnum = JsonParamsTypeEnum.COMMON) = JsonParamsUtils(type)

        @JvmStatic
        @JvmOverloads
        fun addPageParam(builder: JsonParamsUtils, current: Int, pageSize: Int = DEFAULT_PAGE_SIZE) =
            builder.addPageParam(current, pageSize)
    }
}
