/*
 * Process-wide HTTP front end built on OkHttp: a lazily created singleton holds one OkHttpClient
 * (timeouts, a logging interceptor, the shared cookie jar) and a Handler on the main looper.
 * doPost strips marker flags from the URL and adds owner_co_id. It then lets OkRequestBuilder
 * produce the form request and hands the reply to RequestCall, which passes it to ResponseHandle;
 * postJson uses the same RequestCall path. postForm and get instead parse the body inline, picking
 * a target class from the callback's generic type argument, and post results to the main thread,
 * inner callback first. Building an https URL swaps mClient for a TLS-configured copy, so the
 * client can change between requests.
 */
package com.tortarel.jht.basemodule.old.internet.okhttp;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braletro.app.lib.utils.platform.DeviceIDUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.internet.HttpLogUtil;
import com.tortarel.jht.basemodule.old.internet.LoggingInterceptor;
import com.tortarel.jht.basemodule.utils.net.cookie.CookieJarImpl;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkNetCore {

    /**
     * Volatile so the double-checked locking in newInstance hands other threads a fully
     * constructed instance.
     */
    private volatile static OkNetCore netCore;
    /**
     * Reassigned by judgeAddHttps whenever an https URL is prepared, so getClient can return a
     * different client from one request to the next.
     */
    private OkHttpClient mClient;
    /**
     * Bound to the main looper. postForm, get and RequestCall.onFailure post their callback calls
     * through it, and it is passed on to ResponseHandle for successful responses.
     */
    private Handler handler;

    /**
     * The first null test skips the lock once the instance exists. The second test, inside the
     * lock, stops two threads that both saw null from each building an instance.
     */
    public static OkNetCore newInstance() {
        if (netCore == null) {
            synchronized (OkNetCore.class) {
                if (netCore == null) {
                    netCore = new OkNetCore();
                }
            }
        }
        return netCore;
    }

    private OkNetCore() {
        mClient = initClient();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Connect and write time out after 30 s, read after 60 s. The cookie jar is the same singleton
     * OkRequestBuilder reads to build the u__ field, so cookies set by responses feed later
     * request bodies.
     */
    private OkHttpClient initClient() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new LoggingInterceptor())
                .cookieJar(CookieJarImpl.getInstance())
                .build();
        return client;
    }

    /**
     * Returns the current client, which judgeAddHttps may have replaced since construction.
     */
    public OkHttpClient getClient() {
        if (mClient == null) {
            OkNetCore.newInstance();
        }
        return mClient;
    }

    /**
     * 默认不返回原始数据，
     *
     * @param afterUrl
     * @param method
     * @param dataList
     * @param header
     * @param callBack
     */
    public void post(String afterUrl, String method, List<Object> dataList, HashMap<String, String> header, RequestCallBack callBack) {
        // The short overload always passes false; use the other overload to ask for the full raw
        // data.
        boolean isReaturnAll = false;
        doPost(afterUrl, method, dataList, header, isReaturnAll, callBack);
    }

    /**
     * @param afterUrl
     * @param method
     * @param dataList
     * @param header
     * @param isReaturnAll 是否返回全部原始数据
     * @param callBack
     */
    public void post(String afterUrl, String method, List<Object> dataList, HashMap<String, String> header, boolean isReaturnAll, RequestCallBack callBack) {
        doPost(afterUrl, method, dataList, header, isReaturnAll, callBack);
    }

    private void doPost(String afterUrl, String method, List<Object> dataList, HashMap<String, String> header, boolean isReaturnAll, RequestCallBack callBack) {
        //是否原样返回数据
        boolean isAllowReturnValue = false;
        // The marker is recognised only when it appears after at least one character (indexOf >
        // 0); a marker at position 0 is left in the URL.
        int isAllowReturnValueIndex = afterUrl.indexOf("#isAllowReturnValue=true");
        if (isAllowReturnValueIndex > 0) {
            isAllowReturnValue = true;
            afterUrl = afterUrl.replace("#isAllowReturnValue=true", "");
        }

        // Same convention for the new-API marker; the flag travels through RequestCall to
        // ResponseHandle.
        boolean isNewApi = afterUrl.indexOf("#isNewApi=true") > 0;
        if (isNewApi) {
            afterUrl = afterUrl.replace("#isNewApi=true", "");
        }

        // Login and user-config calls go out without owner_co_id. Example: afterUrl
        // "/app/order.aspx" with a stored owner_co_id of "88" becomes
        // "/app/order.aspx?owner_co_id=88". An empty stored value appends nothing, and the markers
        // are already gone, so the ? is the first query separator.
        if (!method.equalsIgnoreCase("login") && !method.equalsIgnoreCase("LoadUserFullConfig") && !method.equalsIgnoreCase("LoadUserConfig")) {
            String owner_co_id = JustSP.getInstance().getJustSetting("owner_co_id");
            afterUrl += !StringUtil.isEmpty(owner_co_id) ? ("?owner_co_id=" + owner_co_id) : "";
        }

        // This getUrl result is used only to test the scheme. getOkRequest calls getUrl again, so
        // the URL actually sent carries its own uuid timestamp.
        OkRequestBuilder builder = new OkRequestBuilder(afterUrl, method, dataList, header);
        String requestUrl = builder.getUrl(afterUrl);
        // Must run before getClient().newCall below, because it may replace mClient with the
        // TLS-configured copy that this call should use.
        judgeAddHttps(requestUrl);
        Log.d("HTTP", "URL:" + afterUrl);
        Log.d("hello-ss", "doPost-start");

        Call call = getClient().newCall(builder.getOkRequest());
        // The three flags decide how ResponseHandle treats the body; delivery and parsing happen
        // there, not in this method.
        call.enqueue(new RequestCall(callBack, isAllowReturnValue, isReaturnAll, isNewApi));
    }

    /**
     * 提交自定义Json数据
     *
     * @param url
     * @param json
     */
    public void postJson(String url, Object json, RequestCallBack callBack) {
        // Any object is serialised with fastjson. No uuid, API base or owner_co_id is added, so
        // url must already be a complete address.
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(type, JSON.toJSONString(json));
        // The OS release, brand and model are joined with semicolons, e.g.
        // "Android;13;BrandX;ModelY".
        String jst_static = "Android;" + android.os.Build.VERSION.RELEASE + ";" + android.os.Build.BRAND + ";" + android.os.Build.MODEL;

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("jst-appv", JustRequestUtil.versionName)
                .addHeader("jst-static", jst_static)
                .addHeader("jst-devid", DeviceIDUtil.getDeviceId())
                .build();
        Call call = getClient().newCall(request);
        // Two-argument RequestCall, so isReturnAll and isNewApi keep their false defaults.
        call.enqueue(new RequestCall(callBack, false));
    }

    /**
     * 以表单方式提交
     *
     * @param url
     * @param parms
     * @param callBack
     */
    public void postForm(String url, HashMap<String, Object> parms, final RequestCallBack callBack) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        Iterator<Map.Entry<String, Object>> iterator = parms.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            // String concatenation turns a null value into the text "null" and numbers into their
            // decimal text.
            String val = entry.getValue() + "";
            formBuilder.add(key, val);
        }
        FormBody body = formBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Call call = getClient().newCall(request);


        // Unlike doPost, this path parses the body inline instead of going through RequestCall.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

                // Network failures reach both callbacks with code 0 and the IOException message,
                // the inner one first; an exception thrown by either callback is swallowed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            callBack.getInnerRequestCallBack().onFailure(0, e.getMessage());
                            callBack.onFailure(0, e.getMessage());
                        } catch (Exception ex) {

                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once here on the OkHttp thread, since string() consumes and
                // closes it. Only plain final values cross to the main thread.
                final String responseBody = response.body().string();
                final boolean isSuccessful = response.isSuccessful();
                final int code = response.code();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {


                            // 获得泛型的基类对象 ( JustOkCallBack<实体类> )
                            if (!isSuccessful) {
                                // A non-2xx status reports the HTTP code with a fixed message, and
                                // no parsing is attempted.
                                callBack.getInnerRequestCallBack().onFailure(code, "服务器请求失败");
                                callBack.onFailure(code, "服务器请求失败");
                                return;
                            }
                            // A type argument is found only when callBack's class extends
                            // RequestCallBack with T fixed, e.g. new RequestCallBack<Order>()
                            // {...} yields Order. A raw subclass yields a plain Class, and clazz
                            // becomes null.
                            Type genericSuperclass = callBack.getClass().getGenericSuperclass();
                            Class clazz = getRecursiveTypeClass(genericSuperclass);

                            Object extractedT = null;
                            // With no type argument, the raw body string is delivered unchanged.
                            if (clazz == null) {
                                extractedT = responseBody;
                                callBack.getInnerRequestCallBack().onSuccess(extractedT, "");
                                callBack.onSuccess(extractedT, "");
                                return;
                            }

                            // The target is chosen by the body's shape. For
                            // RequestCallBack<List<Order>>, clazz is Order: a JSON array becomes a
                            // List of Order, while a JSON object is parsed as a single Order.
                            StringUtil.TEXT_FORMAT type = StringUtil.getJsonType(responseBody);
                            switch (type) {
                                case TEXT:
                                    extractedT = responseBody;
                                    break;
                                case JSON_OBJECT:
                                    extractedT = JSON.parseObject(responseBody, clazz);
                                    break;
                                case JSON_ARRAY:
                                    extractedT = JSONObject.parseArray(responseBody, clazz);
                                    break;
                                default:
                                    extractedT = responseBody;
                                    break;
                            }
                            callBack.getInnerRequestCallBack().onSuccess(extractedT, "");
                            callBack.onSuccess(extractedT, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse failure is reported to the inner callback and then the outer
                            // one.
                            callBack.getInnerRequestCallBack().onFailure(0, "数据解析异常:" + e.getMessage());
                            callBack.onFailure(0, "数据解析异常:" + e.getMessage());
                        }

                    }
                });


            }

            /**
             * 获取泛型的类型
             * @param type
             * @return
             */
            private Class getRecursiveTypeClass(Type type) {
                // Follows only the first type argument until it is not parameterized, so
                // RequestCallBack<Map<String, Item>> resolves to String. A type variable or
                // wildcard at that position makes the cast throw ClassCastException, which the
                // caller's catch reports as a parse failure.
                Class clazz = null;
                if (type instanceof ParameterizedType) {
                    ParameterizedType pType = (ParameterizedType) type;
                    Type[] types = pType.getActualTypeArguments();
                    if (types[0] instanceof ParameterizedType) {
                        clazz = getRecursiveTypeClass(types[0]);
                    } else {
                        clazz = (Class) types[0];
                    }
                }
                return clazz;
            }
        });
    }

    /**
     * Same inline parse-and-deliver logic as postForm, but the request comes from getRequest: a
     * plain GET with no extra headers or body.
     */
    public void get(String afterUrl, final RequestCallBack callBack) {

        Request request = getRequest(afterUrl);

        Call call = getClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            callBack.getInnerRequestCallBack().onFailure(0, e.getMessage());
                            callBack.onFailure(0, e.getMessage());
                        } catch (Exception ex) {

                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // As in postForm, the body is consumed here, off the main thread.
                final String responseBody = response.body().string();
                final boolean isSuccessful = response.isSuccessful();
                final int code = response.code();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {


                            // 获得泛型的基类对象 ( JustOkCallBack<实体类> )
                            if (!isSuccessful) {
                                callBack.getInnerRequestCallBack().onFailure(code, "服务器请求失败");
                                callBack.onFailure(code, "服务器请求失败");
                                return;
                            }
                            Type genericSuperclass = callBack.getClass().getGenericSuperclass();
                            // Same type-argument lookup as postForm, using this callback's own
                            // copy of getRecursiveTypeClass.
                            Class clazz = getRecursiveTypeClass(genericSuperclass);

                            Object extractedT = null;
                            if (clazz == null) {
                                extractedT = responseBody;
                                callBack.getInnerRequestCallBack().onSuccess(extractedT, "");
                                callBack.onSuccess(extractedT, "");
                                return;
                            }

                            StringUtil.TEXT_FORMAT type = StringUtil.getJsonType(responseBody);
                            switch (type) {
                                case TEXT:
                                    extractedT = responseBody;
                                    break;
                                case JSON_OBJECT:
                                    extractedT = JSON.parseObject(responseBody, clazz);
                                    break;
                                case JSON_ARRAY:
                                    extractedT = JSONObject.parseArray(responseBody, clazz);
                                    break;
                                default:
                                    extractedT = responseBody;
                                    break;
                            }
                            callBack.getInnerRequestCallBack().onSuccess(extractedT, "");
                            callBack.onSuccess(extractedT, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                            callBack.getInnerRequestCallBack().onFailure(0, "数据解析异常:" + e.getMessage());
                            callBack.onFailure(0, "数据解析异常:" + e.getMessage());
                        }

                    }
                });


            }

            /**
             * 获取泛型的类型
             * @param type
             * @return
             */
            private Class getRecursiveTypeClass(Type type) {
                Class clazz = null;
                if (type instanceof ParameterizedType) {
                    ParameterizedType pType = (ParameterizedType) type;
                    Type[] types = pType.getActualTypeArguments();
                    if (types[0] instanceof ParameterizedType) {
                        clazz = getRecursiveTypeClass(types[0]);
                    } else {
                        clazz = (Class) types[0];
                    }
                }
                return clazz;
            }
        });
    }

    /**
     * 做同步请求。一定不能在主线程使用
     *
     * @param afterUrl
     * @return
     */
    public Response syncGet(String afterUrl) {

        // Blocks until the call completes. Any exception, including an IOException from execute,
        // becomes null, so null means failure. A non-null Response is open, and the caller must
        // close it.
        try {


            Request request = getRequest(afterUrl);

            Call call = getClient().newCall(request);

            Response execute = call.execute();

            return execute;

        } catch (Exception e) {
            return null;
        }


    }

    /**
     * Builds a GET for the API base plus afterUrl; the raw-return marker is stripped so it is not
     * sent to the server.
     */
    private Request getRequest(String afterUrl) {
        int isAllowReturnValueIndex = afterUrl.indexOf("#isAllowReturnValue=true");
        if (isAllowReturnValueIndex > 0) {
            // The flag is removed wherever it appears in the URL.
            afterUrl = afterUrl.replace("#isAllowReturnValue=true", "");
        }

        // Only getUrl is used from this builder. getUrl calls equals on method, so an empty string
        // is passed rather than null.
        OkRequestBuilder builder = new OkRequestBuilder(afterUrl, "", null, null);
        String requestUrl = builder.getUrl(afterUrl);
        judgeAddHttps(requestUrl);

        // getUrl runs a second time, so the sent uuid carries a later timestamp than the URL
        // checked for https.
        return new Request.Builder().url(builder.getUrl(afterUrl)).build();
    }


    private void judgeAddHttps(String requestUrl) {
        // Only the scheme prefix is tested. Each https request builds a fresh TLS context and
        // derives a new client via newBuilder, which keeps the existing connection pool,
        // dispatcher, interceptors and cookie jar.
        if (requestUrl.startsWith("https")) {
            //访问https

            //TODO 这个算是一个坑 https网络访问需要设置相关的证书
            SSLContext sslContext;
            try {
                sslContext = SSLContext.getInstance("TLS");
                X509TrustManager tm = new MyTrustManager();

                sslContext.init(null, new TrustManager[]{tm}, new SecureRandom());
                SSLSocketFactory socketFactory = sslContext.getSocketFactory();
                mClient = getClient().newBuilder().sslSocketFactory(socketFactory, tm).hostnameVerifier(new MyHostnameVerifier()).build();
            } catch (Exception e) {
                // On failure the previous client stays in place and the request proceeds with it.
                e.printStackTrace();

            }
        }
    }

    /**
     * Queued calls are cancelled before running ones, matched by equals against each request's
     * tag. OkHttp reports a cancelled async call through its onFailure.
     */
    public void cancelTag(Object tag) {
        if (tag == null) {
            return;
        }
        for (Call call : getClient().dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : getClient().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    //取消全部
    public void cancelAll() {
        Log.d("hello-ss", "getClient().dispatcher().queuedCalls():" + getClient().dispatcher().queuedCalls().size() + "," + getClient().dispatcher().runningCalls().size());
        for (Call call : getClient().dispatcher().queuedCalls()) {
            call.cancel();
        }
        for (Call call : getClient().dispatcher().runningCalls()) {
            call.cancel();
        }
    }

    /**
     * Callback for doPost and postJson. Failures are logged with the callback's url and method
     * fields and delivered here; successful responses are handed to ResponseHandle with the three
     * flags.
     */
    class RequestCall implements Callback {

        private RequestCallBack callBack;
        private boolean isAllowReturnValue;

        /**
         * Defaults used by the shorter constructors.
         */
        private boolean isReturnAll = false;
        private boolean isNewApi = false;

        RequestCall(RequestCallBack callBack, boolean isAllowReturnValue) {
            this.callBack = callBack;
            this.isAllowReturnValue = isAllowReturnValue;
        }

        RequestCall(RequestCallBack callBack, boolean isAllowReturnValue, boolean isReturnAll) {
            this.callBack = callBack;
            this.isAllowReturnValue = isAllowReturnValue;
            this.isReturnAll = isReturnAll;
        }

        RequestCall(RequestCallBack callBack, boolean isAllowReturnValue, boolean isReturnAll, boolean isNewApi) {
            this.callBack = callBack;
            this.isAllowReturnValue = isAllowReturnValue;
            this.isReturnAll = isReturnAll;
            this.isNewApi = isNewApi;
        }

        @Override
        public void onFailure(Call call, final IOException e) {
            // Logging runs on the OkHttp thread before the post. Both callbacks then get a fixed
            // message with code 0, and the IOException text only goes to logcat.
            HttpLogUtil.addRequestErrorEvent(call.request(), callBack.url, callBack.method, e.getMessage());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        callBack.getInnerRequestCallBack().onFailure(0, "服务器请求失败");
                        callBack.onFailure(0, "服务器请求失败");
                        Log.d("hello-ss", "服务器请求失败----" + e.getMessage());
                    } catch (Exception ex) {
                    }
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {

            Log.d("hello-ss", "onResponse");
            // Runs on the OkHttp thread. A new ResponseHandle is made per response and given the
            // main-thread handler so it can post results.
            new ResponseHandle(handler, callBack, isAllowReturnValue, isReturnAll, isNewApi).handleResponse(response);
        }
    }

    /**
     * Defers to the platform default hostname verifier, so names are checked exactly as
     * HttpsURLConnection would check them.
     */
    public static class MyHostnameVerifier implements HostnameVerifier {

        public boolean verify(String hostname, SSLSession session) {

            // 使用系统默认的主机名校验
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);

        }

    }

    /**
     * Forwards every certificate check to the platform's default X509 trust manager, looked up
     * once per instance.
     */
    public static class MyTrustManager implements X509TrustManager {

        // 证书校验交给系统默认的 TrustManager
        private final X509TrustManager systemManager = findSystemTrustManager();

        /**
         * Initialising with a null KeyStore loads the system default trust store. The first
         * X509TrustManager found is returned, or null if none exists or the lookup throws.
         */
        private static X509TrustManager findSystemTrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public void checkClientTrusted(
                X509Certificate[] chain,
                String authType) throws CertificateException {
            // With no system manager, every client chain is rejected.
            if (systemManager == null) {
                throw new CertificateException("no system trust manager");
            }
            systemManager.checkClientTrusted(chain, authType);
        }

        public void checkServerTrusted(
                X509Certificate[] chain,
                String authType) throws CertificateException {
            // With no system manager, every server chain is rejected, so the TLS handshake fails.
            if (systemManager == null) {
                throw new CertificateException("no system trust manager");
            }
            systemManager.checkServerTrusted(chain, authType);
        }

        public X509Certificate[] getAcceptedIssuers() {
            // Returns an empty array instead of null when no system manager was found.
            return systemManager == null ? new X509Certificate[0] : systemManager.getAcceptedIssuers();
        }
    }


}
