/*
 * Turns a gateway HTTP response into the caller's type. The body is read once as text, logged, and
 * must be a JSON object whose code is zero; a failing status, a non-object body or a non-zero code
 * each raise ServerException. A successful envelope first has its cookie stored and copied into
 * the user info, and then the raw class chooses what is returned.
 */
package com.tortarel.jht.basemodule.utils.net.converters;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortarel.jht.basemodule.constant.ApiUrlConstant;
import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.model.CookieModel;
import com.tortarel.jht.basemodule.model.ResponseModel;
import com.tortarel.jht.basemodule.utils.NetUtils;
import com.tortarel.jht.basemodule.utils.gson.GsonFactory;
import com.tortarel.jht.basemodule.utils.net.cookie.CookieJarImpl;
import com.tortarel.jht.basemodule.utils.net.exception.ServerException;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import timber.log.Timber;

/**
 * 网关响应转换：{code, msg, data, cookie, page} 信封中 code 为 0 才算成功，
 * 否则以服务端的 code 和 msg 抛出 ServerException。
 */
public class ResponseConverterFactory {

    /**
     * 把响应解析为 type 描述的类型
     *
     * @param id       请求 id
     * @param type     完整的目标类型
     * @param request  发出的请求（记录日志用）
     * @param response 网络响应
     * @param clazz    目标的原始类型：ResponseModel 时返回整个信封，String 时返回 data 的文本，其他时解析 data
     */
    @SuppressWarnings("unchecked")
    public <T> T responseBodyConverter(int id, IRefParamsType type, Request request, Response response, Class<? super T> clazz) throws IOException, ServerException {
        // The body is closed unread, so the server's own message is lost and the HTTP status
        // becomes the code.
        if (!response.isSuccessful()) {
            if (response.body() != null) {
                response.body().close();
            }
            throw new ServerException(response.code(), "服务器请求失败");
        }
        ResponseBody body = response.body();
        // string() consumes and closes the body, so it can be read here only once.
        String bodyString = body == null ? "" : body.string();
        Timber.tag("OkHttp").d("%d %s %s", id, request == null ? "" : request.url(), bodyString);

        // Text that is not JSON throws Gson's parse exception; JSON that is not an object, such as
        // an array, becomes a ServerException with the HTTP status.
        JsonElement element = JsonParser.parseString(bodyString);
        if (!element.isJsonObject()) {
            throw new ServerException(response.code(), "服务器数据异常");
        }
        JsonObject envelope = element.getAsJsonObject();
        // A missing or null code counts as 0, so {"data":1} succeeds. {"code":401,"msg":"x"}
        // throws ServerException(401, "x"), and a code that is not a number throws from getAsInt.
        int code = envelope.has("code") && !envelope.get("code").isJsonNull() ? envelope.get("code").getAsInt() : 0;
        if (code != 0) {
            JsonElement msg = envelope.get("msg");
            throw new ServerException(code, msg == null || msg.isJsonNull() ? "" : msg.getAsString());
        }

        // Parsed to the raw ResponseModel only to reach its cookie, whatever target was asked for.
        ResponseModel<?> model = GsonFactory.getSingletonGson().fromJson(envelope, ResponseModel.class);
        handleCookie(model);

        Type targetType = type == null ? clazz : type.getType();
        if (clazz == ResponseModel.class) {
            return (T) GsonFactory.getSingletonGson().fromJson(envelope, targetType);
        }
        JsonElement data = envelope.get("data");
        if (data == null || data.isJsonNull()) {
            // Missing or null data gives null for every target except ResponseModel, which is
            // returned whole above.
            return null;
        }
        if (clazz == String.class) {
            // A string primitive yields its bare text, abc rather than "abc"; objects and arrays
            // yield their JSON text.
            return (T) (data.isJsonPrimitive() ? data.getAsString() : data.toString());
        }
        if (clazz == com.alibaba.fastjson.JSONObject.class || clazz == com.alibaba.fastjson.JSONArray.class) {
            return (T) JSON.parse(data.toString());
        }
        return (T) GsonFactory.getSingletonGson().fromJson(data, targetType);
    }

    /**
     * 同上，目标类型 T 取自 type 的泛型参数
     */
    public <T> T responseBodyConverter(int id, RefParamsType<T> type, Request request, Response response, Class<? super T> clazz) throws IOException, ServerException {
        return responseBodyConverter(id, (IRefParamsType) type, request, response, clazz);
    }

    /**
     * 响应带回的 cookie 存入 cookie 仓库，并更新本地的登录信息
     */
    public void handleCookie(ResponseModel<?> model) {
        if (model == null || model.getCookie() == null) {
            return;
        }
        // Cookies are filed under the API base URL, not the request's URL; if the base URL cannot
        // be parsed, storing is skipped but the user info below is still updated.
        HttpUrl url = HttpUrl.parse(ApiUrlConstant.getApiUrl());
        if (url != null) {
            CookieJarImpl.getInstance().getCookieStore().saveCookie(url, model.getCookies());
        }
        CookieModel cookie = model.getCookie();
        // A missing field is written as an empty string, overwriting any earlier value rather than
        // keeping it.
        UserInfoManager.updateToken(valueOf(cookie.getU_sso_token()));
        UserInfoManager.updateUId(valueOf(cookie.getU_id()));
        // the names come URL-encoded, as a cookie takes ASCII only
        UserInfoManager.updateUName(NetUtils.urlDecode(cookie.getU_name()));
        UserInfoManager.updateULId(valueOf(cookie.getU_lid()));
        UserInfoManager.updateUCoId(valueOf(cookie.getU_co_id()));
        UserInfoManager.updateUCoName(NetUtils.urlDecode(cookie.getU_co_name()));
        UserInfoManager.updateUserRole(valueOf(cookie.getU_r()));
        UserInfoManager.updateServerEnv(valueOf(cookie.getU_env()));
        UserInfoManager.updateUApps(valueOf(cookie.getU_apps()));
    }

    private static String valueOf(String value) {
        return value == null ? "" : value;
    }
}
