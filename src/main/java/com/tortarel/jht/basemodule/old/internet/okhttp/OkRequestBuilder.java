/*
 * Turns an API method name, an argument list and an optional header map into an OkHttp POST
 * request for OkNetCore.doPost. getUrl prefixes the API base and appends a uuid timestamp and
 * from=sc. dataList2Map packs the method and arguments as JSON into __CALLBACKPARAM, next to fixed
 * form fields, session cookies and company ids. buildOkRequest then fills the body through
 * OKHttpUtils and adds referer, timing and agent headers. The passed list and header map can both
 * be modified.
 */
package com.tortarel.jht.basemodule.old.internet.okhttp;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braletro.app.lib.utils.platform.DeviceIDUtil;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.PostDataArg;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.datepicker.DateUtil;
import com.tortarel.jht.basemodule.constant.ApiUrlConstant;
import com.tortarel.jht.basemodule.utils.net.cookie.CookieJarImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.Request;

public class OkRequestBuilder {
    private String afterUrl;
    private String method;
    private List<Object> dataList;
    private HashMap<String, String> header;
    private static String uuid = "";
    /**
     * Its login state decides whether cookies and company ids are sent.
     */
    private JustSP mSp = JustSP.getInstance();
    private static List<String> authMethods = new ArrayList();

    static {

        authMethods.add("GetAppConfig");
    }

    public OkRequestBuilder(String afterUrl, String method, List<Object> dataList, HashMap<String, String> header) {
        this.afterUrl = afterUrl;
        this.method = method;
        this.dataList = dataList;
        this.header = header;
    }


    public Request getOkRequest() {

        String requestUrl = getUrl(afterUrl);

        HashMap<String, String> parameterMap = dataList2Map(method, dataList);

        // HangList requests are left out of the log entirely.
        if (!method.equals("HangList")) {
            // 日志中不输出 cookie
            HashMap<String, String> logMap = new HashMap<>(parameterMap);
            logMap.remove("u__");
            Log.d("JustRequestUtil", "requestUrl=" + requestUrl + "      parameterMap=" + logMap.toString());
        }

        return buildOkRequest(requestUrl, parameterMap, header);
    }

    /**
     * Example: method "LoadOrders" with dataList [5, a PostDataArg with key page and value 2]
     * gives a __CALLBACKPARAM holding Method "LoadOrders", CallControl "{page}" and Args [5], plus
     * a separate page=2 form field.
     */
    private HashMap<String, String> dataList2Map(String method, List<Object> dataList) {
        HashMap<String, String> parameterMap = new HashMap<>();

        JSONObject json = new JSONObject();
        json.put("Method", method);
        json.put("CallControl", "{page}");

        JSONArray argArr = new JSONArray();
        if (dataList != null) {
            //判断第一个参数 , 是不是包含一个  #params#  , 包含的话就进行拆分出来,  作为这个接口的 外掺参数
            if (dataList.size() > 0 && dataList.get(0) instanceof String && ((String) dataList.get(0)).contains("#params#")) {
                // The string must be a JSON object whose #params# member is itself an object, e.g.
                // {"#params#":{"shop":"7"}} adds the form field shop=7. The element is then
                // removed from the caller's own list.
                JSONObject testOuterParams = JSONObject.parseObject((String) dataList.get(0));
                JSONObject paramsObj = testOuterParams.getJSONObject("#params#");
                Set<String> set = paramsObj.keySet();
                for (String string : set) {
                    parameterMap.put(string, testOuterParams.getJSONObject("#params#").getString(string));
                }
                //移除第一个参数..
                dataList.remove(0);
            }


            for (Object item : dataList) {

                // Null arguments stay in Args as JSON null, so later arguments keep their
                // positions.
                if (item == null) {
                    argArr.add(item);
                } else {
                    //  item.getClass().getName().indexOf("PostDataArg")>=0时，说明参数为一个实体，还原形式直接拼接到接口
                    if (item.getClass().getName().indexOf("PostDataArg") >= 0) {
                        PostDataArg obj = (PostDataArg) item;
                        parameterMap.put(obj.getKey(), obj.getValue());
                    } else {
                        argArr.add(item);
                    }
                }
            }
        }
        json.put("Args", argArr);

        // These fields are put after the argument loop, so a #params# or PostDataArg key with the
        // same name is overwritten; u__ and the company ids below overwrite in the same way.
        parameterMap.put("__CALLBACKPARAM", json.toJSONString());
        parameterMap.put("__CALLBACKID", "ACall1");
        parameterMap.put("__VIEWSTATE", "");
        parameterMap.put("__BASEPARAM", getBaseParam());

        //u__
        if (mSp.isLogin()) {
            // Cookies are written by hand as a flat JSON object mapping name to value, e.g.
            // {"a":"1","b":"2"}; with no cookies the result is "{}".
            List<Cookie> cookies = CookieJarImpl.getInstance().getCookieStore().getAllCookie();

            StringBuilder sb = new StringBuilder();
            sb.append("{");
            for (int i = 0; i < cookies.size(); i++) {
                Cookie cookie = cookies.get(i);
                sb.append("\"");
                sb.append(cookie.name());
                sb.append("\":\"");
                sb.append(cookie.value());
                sb.append("\"");
                if (i != (cookies.size() - 1)) {
                    sb.append(",");
                }

            }
            sb.append("}");
            parameterMap.put("u__", sb.toString());

            String owner_co_flag = AppConfig.getMapVal("owner_co_flag");

            // Example: owner_co_id "100,200" sends owner_co_id=200 and authorize_co_id=100, while
            // "300" sends 300 for both. Only the first two comma-separated parts are read.
            if (owner_co_flag.equalsIgnoreCase("1")) {
                String owner_co_id = AppConfig.getMapVal("owner_co_id");

                if (owner_co_id.contains(",")) {
                    String[] ownerCoIds = owner_co_id.split(",");
                    owner_co_id = ownerCoIds[1];
                    parameterMap.put("owner_co_id", owner_co_id);
                    parameterMap.put("authorize_co_id", ownerCoIds[0]);
                } else {
                    parameterMap.put("owner_co_id", owner_co_id);
                    parameterMap.put("authorize_co_id", owner_co_id);
                }

            }else {
                parameterMap.put("owner_co_id", AppConfig.getMapVal("owner_co_id"));
            }
        } else {
            // When logged out, u__ is sent empty and no company ids are added.
            parameterMap.put("u__", "");
        }


        return parameterMap;
    }


    public String getBaseParam() {
        return JSON.toJSONString(AppConfig.sBaseParam);
    }


    /**
     * Example: "/app/order.aspx?owner_co_id=88" becomes base +
     * "/app/order.aspx?owner_co_id=88&uuid=<UUID>-<millis>&from=sc"; a URL without ? gets ?uuid
     * instead. method must be non-null, because equals is called on it.
     */
    public String getUrl(String url) {

        String apiUrl = ApiUrlConstant.getApiUrl();
        if (url.contains("?")) {
            url += "&uuid=" + JustRequestUtil.UUID + "-" + System.currentTimeMillis();
        } else {
            url += "?uuid=" + JustRequestUtil.UUID + "-" + System.currentTimeMillis();
        }

        if(!(url.contains("?from=sc")||url.contains("&from=sc"))){

            url+="&from=sc";
        }

        // GetContracts goes to one of two fixed hosts instead of the configured base, chosen by a
        // substring of the configured base.
        if (method.equals("GetContracts")) {
            if (apiUrl.contains("shopcorp")) {
                apiUrl = " https://crm2b.shopcorp.example";
            } else {
                apiUrl = "https://crm2b.erpvendor.example";
            }
        }

        url = apiUrl + url;
        return url;
    }

    /**
     * 放弃这个方法了
     * @param url
     * @param body
     * @param header
     * @return
     */
    private Request buildOkRequest1(String url, HashMap<String, String> body, HashMap<String, String> header) {

        // Builds a form body from every entry plus a referer header directly; getOkRequest uses
        // buildOkRequest, not this method.
        if (body == null) {
            body = new HashMap<>();
        }
        FormBody.Builder formBuilder = new FormBody.Builder();
        Iterator<String> keys = body.keySet().iterator();

        while(keys.hasNext()) {
            String key = keys.next();
            String val = body.get(key);
            formBuilder.add(key, val);
        }

        FormBody formBody = formBuilder.build();

        Request.Builder requestBuilder = new Request.Builder().url(url);
        if (header != null) {
            String replace = url.replace(ApiUrlConstant.getApiUrl(), "");
            header.put("referer", replace.contains("?") ? replace.substring(0, replace.indexOf("?")) : replace);

            Iterator iterator = header.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry)iterator.next();
                requestBuilder.header(entry.getKey(), entry.getValue());
            }
        } else {
            String thisurl = this.afterUrl.contains("?") ? this.afterUrl.substring(0, this.afterUrl.indexOf("?")) : this.afterUrl;
            requestBuilder.header("referer", thisurl);
        }

        return requestBuilder.post(formBody).build();
    }

    /**
     * 构建主要的请求方式
     * @param url
     * @param body
     * @param header
     * @return
     */
    private Request buildOkRequest(String url, HashMap<String, String> body, HashMap<String, String> header) {

        if (body == null) {
            body = new HashMap<>();
        }

        Request.Builder builder = new Request.Builder().url(url);
        // Body encoding is left to OKHttpUtils.initBody.
        OKHttpUtils.initBody(builder, body);

        initHeader(builder, header, url);

        return builder.build();

    }

    /**
     * Reads the header field set in the constructor. When that map exists, referer and the two
     * timing entries are written into the caller's map, and every entry becomes a header. When it
     * does not, the timing headers, referer and User-Agent are set directly.
     */
    private void initHeader(Request.Builder requestBuidler, Map<String, String> headerMap, String url) {


        if (header != null) {
            String replace = url.replace(ApiUrlConstant.getApiUrl(), "");
            // The API base is removed and the query dropped, e.g. base +
            // "/app/order.aspx?uuid=..." gives "/app/order.aspx".
            header.put("referer", replace.contains("?") ? replace.substring(0, replace.indexOf("?")) : replace);

            // request_ts is epoch milliseconds; request_h_sss is the local time as text down to
            // milliseconds.
            header.put("request_ts", System.currentTimeMillis() +"");
            header.put("request_h_sss", DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss SSS"));

            for (Map.Entry<String, String> entry : header.entrySet()) {
                requestBuidler.header(entry.getKey(), entry.getValue());
            }
        } else {

            requestBuidler.header("request_ts", System.currentTimeMillis() + "");

            requestBuidler.header("request_h_sss", DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss SSS"));


            // Here referer comes from the stored afterUrl instead of the full URL, cut at its
            // first ?.
            String thisurl = this.afterUrl.contains("?") ? this.afterUrl.substring(0, this.afterUrl.indexOf("?")) : this.afterUrl;
            requestBuidler.header("referer", thisurl);
            requestBuidler.header("User-Agent", "Jht-Andoid" + ';' + JustRequestUtil.versionName + ';' + DeviceIDUtil.getDeviceId());
        }
    }

}
