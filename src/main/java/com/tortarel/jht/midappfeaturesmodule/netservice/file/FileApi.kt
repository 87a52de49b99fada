/*
 * Upload and update network helpers, held in one singleton, that all post through OkHttpUtils,
 * move results onto the computation scheduler and parse them with parseDataOne. uploadOssUrl
 * supplies the signing parameters (host, accessId, policy, signature) that uploadPic needs,
 * caching them in mUploadOssModel until they expire. uploadPic2 posts a picked media file with a
 * bearer header, and run starts a workflow for a given upload id. updateAppVersion checks for a
 * new app version, choosing its host by the configured gateway.
 */
package com.tortarel.jht.midappfeaturesmodule.netservice.file

import com.alibaba.fastjson.JSON
import com.tortarel.jht.basemodule.constant.ApiUrlConstant
import com.tortarel.jht.basemodule.utils.DateUtil
import com.tortarel.jht.basemodule.utils.net.OkHttpUtils
import com.tortarel.jht.basemodule.utils.net.builder.PostFileBuilder
import com.tortarel.jht.basemodule.utils.net.callback.parseDataOne
import com.tortarel.jht.basemodule.utils.rxjava.myRetryWhen
import com.tortarel.jht.midappfeaturesmodule.model.response.file.UpdateModel
import com.tortarel.jht.midappfeaturesmodule.model.response.file.UploadOssModel
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsTypeEnum
import com.tortarel.jht.midappfeaturesmodule.netservice.JsonParamsUtils
import com.tortarel.jht.smallmodule.BaseApplication
import com.luck.picture.lib.entity.LocalMedia
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.Response
import java.io.File

object FileApi {


    /**
     * Shared cache for uploadOssUrl, written only after a successful fetch; expire is compared
     * with System.currentTimeMillis, so it is treated as epoch milliseconds.
     */
    var mUploadOssModel: UploadOssModel? = null


    /*** 获取上传文件到阿里云会用到的参数信息*/
    @JvmStatic
    val uploadOssUrl: Observable<UploadOssModel>
        get() {
            // 缓存的参数未过期时直接复用
            if (mUploadOssModel != null && mUploadOssModel!!.expire > System.currentTimeMillis())
                return Observable.just(mUploadOssModel!!)
            // Reached when nothing is cached or the cached expire is not later than now; for
            // example, an expire one millisecond in the past triggers a new fetch with an empty
            // JSON params body.
            return OkHttpUtils.postString()
                .url(ApiUrlConstant.getWangGuanUrl("webapi/jht/api/file/getuploadossurl"))
                .params(JsonParamsUtils.builder().build())
                .build()
                .rxJava
                .observeOn(Schedulers.computation())
                .parseDataOne<UploadOssModel>().doOnSuccess {
                    // Caches the fresh model so later subscriptions before its expire time skip
                    // the request.
                    mUploadOssModel = it
                }
                .toObservable()
        }


    /**
     * Posts the file as multipart field "file" to model.host, with key, OSSAccessKeyId, policy and
     * signature as form fields; any null field on the model is sent as an empty string.
     */
    @JvmStatic
    fun uploadPic(file: File, key: String, model: UploadOssModel): Observable<Any> {
        val files = arrayListOf<PostFileBuilder.FileInput>()
        // The part's filename is the current timestamp from DateUtil, while the stored object path
        // comes from key.
        files.add(PostFileBuilder.FileInput("file", DateUtil.timeStamp().toString(), file))
        return OkHttpUtils.postFile()
            .url(model.host ?: "")
            .files(files)
            .addParam("key", key)
            .addParam("OSSAccessKeyId", model.accessId ?: "")
            .addParam("policy", model.policy ?: "")
            .addParam("signature", model.signature ?: "")
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .parseDataOne<Any>()
            .toObservable()
            .myRetryWhen()
    }

    @JvmStatic
    fun uploadPic2(localMedia: LocalMedia): Observable<Response> {
        // Uses compressPath when the media is flagged compressed, otherwise realPath.
        val realPath = if (localMedia.isCompressed) {
            localMedia.compressPath
        } else {
            localMedia.realPath
        }
        val files = arrayListOf<PostFileBuilder.FileInput>()
        files.add(PostFileBuilder.FileInput("file", DateUtil.timeStamp().toString(), File(realPath)))
        val headers = mutableMapOf<String, String>()
        headers["Authorization"] = "Bearer <API_KEY>"
        return OkHttpUtils.postFile()
            .url("https://workflow.example/v1/files/upload")
            .files(files)
            .headers(headers)
            .addParam("user", "sampleUser")
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .parseDataOne<Response>()
            .toObservable()
            .myRetryWhen()
    }


    /**
     * Sends inputs as
     * {"image":[{"upload_file_id":id,"transfer_method":"local_file","type":"image","url":""}]},
     * serialized by fastjson, with files passed as the literal string "[]".
     */
    @JvmStatic
    fun run(id: String): Observable<Response> {
        val headers = mutableMapOf<String, String>()
        headers["Authorization"] = "Bearer <API_KEY>"
        val map: MutableMap<String, String> = HashMap()
        map["upload_file_id"] = id
        map["transfer_method"] = "local_file"
        map["type"] = "image"
        map["url"] = ""
        val list: MutableList<HashMap<String, String>> = ArrayList()
        // The cast holds because map was created as a HashMap.
        list.add(map as HashMap<String, String>)
        val inputs: MutableMap<String, Any> = HashMap()
        inputs["image"] = list
        return OkHttpUtils.postString()
            .url("https://workflow.example/v1/workflows/run")
            .headers(headers)
            .addParam("user", "sampleUser")
            .addParam("files", "[]")
            .addParam("inputs", JSON.toJSONString(inputs))
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .parseDataOne<Response>()
            .toObservable()
            .myRetryWhen()
    }

    /*** 查询版本更新*/
    @JvmStatic
    fun updateAppVersion(): Maybe<UpdateModel> {
        // Uses the production host only when the configured release gateway equals
        // WANG_GUAN_JHT_URL; any other value goes to the test host.
        val url = if (ApiUrlConstant.instance.WANG_GUAN_RELEASE == ApiUrlConstant.WANG_GUAN_JHT_URL)
            "https://api.vendor.example/crm/app/checkUpdate"
        else "http://test-api.vendor.example/crm/app/checkUpdate"
        // Identifies the app by its package name with lastUpdateTime fixed at 0, and returns the
        // parsed Maybe directly instead of converting it to an Observable.
        return OkHttpUtils.postString()
            .url(url)
            .params(
                JsonParamsUtils.builder(JsonParamsTypeEnum.NONE)
                    .addDataParam("appId", BaseApplication.getAppContext().packageName)
                    .addDataParam("lastUpdateTime", 0)
                    .build()
            )
            .build()
            .rxJava
            .observeOn(Schedulers.computation())
            .parseDataOne()
    }
}
