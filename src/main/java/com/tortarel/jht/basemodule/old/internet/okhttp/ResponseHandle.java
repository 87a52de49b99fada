/*
 * Converts an OkHttp Response into calls on a RequestCallBack. handleResponse reads and trims the
 * body and strips a "0|" prefix. It parses the rest into a CallResponse envelope and, for new
 * APIs, unwraps a code/msg/data object held in ReturnValue. Successful data goes to
 * handleSuccessData, which deserializes it into the first generic type argument of the callback's
 * class; failures go to handleFailData. Every outcome except the returnResponse shortcut is
 * delivered through callBackSuccess or callBackFailure, which post to the Handler, so callbacks
 * run on the Handler's thread and the inner callback is called before the outer one.
 */
package com.tortarel.jht.basemodule.old.internet.okhttp;

import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tortarel.JustErp.lib.logic.config.AppConfig;
import com.tortarel.JustErp.lib.logic.model.CallResponse;
import com.tortarel.JustErp.lib.logic.model.NetWorkEvent;
import com.tortarel.JustErp.lib.utils.StringUtil;
import com.tortarel.jht.basemodule.old.internet.HttpLogUtil;
import com.tortarel.jht.basemodule.utils.net.utils.NetPointEvent;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("ALL")
public class ResponseHandle {
    /**
     * Target thread for every callback except the returnResponse shortcut in handleResponse.
     */
    private Handler handler;
    private RequestCallBack callBack;
    /**
     * When true, a successful envelope with an empty ReturnValue is reported as success with an
     * empty string instead of as a failure.
     */
    private boolean isAllowReturnValue;
    /**
     * When true, the whole envelope JSON is delivered before GotoLogin or IsSuccess are looked at.
     */
    private boolean isReturnAll = false;
    private boolean isNewApi = false;

    /**
     * Stores isReturnAll and isNewApi as passed.
     */
    public ResponseHandle(Handler handler, final RequestCallBack callBack, boolean isAllowReturnValue, boolean isReturnAll, boolean isNewApi) {
        this.handler = handler;
        this.callBack = callBack;
        this.isAllowReturnValue = isAllowReturnValue;
        this.isReturnAll = isReturnAll;
        this.isNewApi = isNewApi;
    }

    /**
     * Leaves isReturnAll and isNewApi at false.
     */
    public ResponseHandle(Handler handler, final RequestCallBack callBack, boolean isAllowReturnValue) {
        this.handler = handler;
        this.callBack = callBack;
        this.isAllowReturnValue = isAllowReturnValue;
    }

    /**
     * Leaves isNewApi at false.
     */
    public ResponseHandle(Handler handler, final RequestCallBack callBack, boolean isAllowReturnValue, boolean isReturnAll) {
        this.handler = handler;
        this.callBack = callBack;
        this.isAllowReturnValue = isAllowReturnValue;
        this.isReturnAll = isReturnAll;
    }

    public void handleResponse(final Response According) {
        // The raw Response is handed over unread, and onSuccess is called directly on the current
        // thread rather than posted to the handler.
        if (callBack.returnResponse) {
            callBack.onSuccess(According, "");
            return;
        }

        String responseData = "";
        try {
            // The body is read before the status check, so a non-2xx response still consumes it;
            // OkHttp allows the body string to be read only once.
            responseData = According.body().string();
            if (!According.isSuccessful()) {
                callBackFailure("请求失败，接口服务出现异常");
                return;
            }
            responseData = responseData.trim();
            // With no url set, the trimmed body is delivered as a plain String, without envelope
            // parsing or typed conversion.
            if (StringUtil.isEmpty(callBack.url)) {
                callBackSuccess(responseData, "");
                return;
            }
            // A body starting with this text is passed to the failure callback unchanged as its
            // message.
            if (responseData.startsWith("您没有访问")) {
                callBackFailure(responseData);
                return;
            }
            //去掉"0|"前缀
            if (responseData.startsWith("0|")) {
                responseData = responseData.substring(2);
            }
            String finalResponseData = responseData;
            // A null parse result is reported as an expired login and recorded as a business error
            // event.
            CallResponse callData = JSONObject.parseObject(finalResponseData, CallResponse.class);
            if (callData == null) {
                NetPointEvent.addRequestBieErrorEvent(According.request(), callBack.url, "错误码：0；错误信息：后台返回数据为空");
                callBackFailure("用户登录信息已失效，请重新登录");
                return;
            }

            // Debug traffic events strip backslashes from the arguments and the body, and calls to
            // method getmsg are skipped.
            if (AppConfig.SHOW_DEBUG && !callBack.method.equalsIgnoreCase("getmsg")) {
                EventBus.getDefault().post(new NetWorkEvent(callBack.url, callBack.method, callBack.args.replace("\\", ""), responseData.replace("\\", "")));
            }


            // Example: with isReturnAll, a body {"IsSuccess":false,...} is still delivered as
            // success, parsed into the callback's type.
            if (isReturnAll) {
                handleSuccessData(finalResponseData, "");
                return;
            }

            if (callData.GotoLogin) {
                callBackFailure("用户登录信息已失效，请重新登录");
                return;
            }

            if (isNewApi) {
                //新接口的ReturnValue中包含code/msg/data
                JSONObject obj = JSON.parseObject((String) callData.ReturnValue);
                // Example: ReturnValue "{\"code\":3,\"msg\":\"x\"}" sets IsSuccess false and code
                // 3, and handleFailData then reports "x,code=3". Code 0 replaces ReturnValue with
                // data. Without a code key the envelope stays as it is.
                if (obj.containsKey("code")) {
                    int mCode = obj.getInteger("code");
                    if (mCode != 0) {
                        callData.IsSuccess = false;
                        callData.code = mCode;
                        if (obj.containsKey("msg")) {
                            callData.ExceptionMessage = obj.getString("msg");
                        }
                    } else {
                        callData.ReturnValue = obj.get("data");
                    }
                }
            }
            if (callData.IsSuccess) {
                // Emptiness is tested on toString(), so a ReturnValue object is stringified before
                // it is checked and before it is parsed.
                if (callData.ReturnValue != null && !StringUtil.isEmpty(callData.ReturnValue.toString())) {
                    // Calls to method HansgList are neither logged nor recorded as request-end
                    // events.
                    if (!callBack.method.equals("HansgList")) {
                        Log.e("JustRequestUtil:", callBack.method + "===" + callData.ReturnValue.toString());
                        HttpLogUtil.addRequestEndEvent(According.request(), callBack.url, callBack.method, responseData);
                    }

                    handleSuccessData(callData.ReturnValue.toString(), callData.Message);
                } else if (isAllowReturnValue) {
                    callBackSuccess("", callData.Message);
                    HttpLogUtil.addRequestEndEvent(According.request(), callBack.url, callBack.method, responseData);

                } else {
                    callBackFailure("ReturnValue为空，数据非法");
                }

            } else {
                handleFailData(callData);
                HttpLogUtil.addRequestBieErrorEvent(According.request(), callBack.url, callBack.method, responseData);
            }
        } catch (Exception e) {
            // JSON errors report the method name and the raw body. Any other exception, including
            // one from a missing body, reports the exception message.
            if (e instanceof JSONException) {
                callBackFailure("json解析错误\n" + callBack.method + "=" + responseData);
                Log.e("JustRequestUtil:error==", responseData);
                e.printStackTrace();
            } else {
                e.printStackTrace();
                callBackFailure("服务器数据异常:" + callBack.method + "=" + e.getMessage());
            }
        }
    }

    /**
     * 处理返回成功情况下的数据
     */
    private void handleSuccessData(String responseData, final String msg) {
        // The callback must be a subclass that fixes the type argument, such as an anonymous new
        // RequestCallBack<Order>(){}. Otherwise no class is found and the raw string is delivered.
        Class clazz = getRecursiveTypeClass(callBack.getClass().getGenericSuperclass());
        if (clazz == null) {
            callBackSuccess(responseData, msg);
            return;
        }

        //解析JSON ReturnValue
        StringUtil.TEXT_FORMAT text_format = StringUtil.getJsonType(responseData);
        // Only JSON objects and arrays are converted; text and malformed JSON are passed through
        // as the original string.
        switch (text_format) {
            case JSON_OBJECT:
                Object WebAPIResponseEntity = JSON.parseObject(responseData, clazz);
                callBackSuccess(WebAPIResponseEntity, msg);
                break;
            case JSON_ARRAY:
                List<?> objList = JSONObject.parseArray(responseData, clazz);
                callBackSuccess(objList, msg);
                break;
            case JSON_ERROR:
                callBackSuccess(responseData, msg);
                break;
            case TEXT:
                callBackSuccess(responseData, msg);
                break;
            default:
                callBackSuccess("", msg);
                break;
        }
    }

    /**
     * 处理返回失败的数据
     */
    private void handleFailData(CallResponse failData) {
        // The message falls back from ExceptionMessage to Message and then to a fixed default, so
        // the failure callback never receives an empty string.
        String exceptionStr = failData.ExceptionMessage;
        if (StringUtil.isEmpty(exceptionStr))
            exceptionStr = failData.Message;
        if (StringUtil.isEmpty(exceptionStr))
            exceptionStr = "服务器请求失败";

        // Example: "line1`line2" is shown as two lines.
        if (exceptionStr.contains("`"))
            exceptionStr = exceptionStr.replace("`", "\n");
        // A non-zero code, set for example by the new-API unwrapping, selects the overload that
        // appends ",code=N" to the outer callback's message.
        if (failData.code != 0) {
            callBackFailure("" + exceptionStr, failData.code);
        } else {
            callBackFailure("" + exceptionStr);
        }
        if (!StringUtil.isEmpty(exceptionStr))
            Log.d("ExceptionMessage", exceptionStr);
        if (!StringUtil.isEmpty(failData.ExceptionText))
            Log.d("ExceptionText", failData.ExceptionText);
    }

    /**
     * Returns the innermost first type argument. Example: a callback extending
     * RequestCallBack<List<Order>> descends through List<Order> and yields Order, so a JSON array
     * is parsed into a List of Order.
     */
    private Class getRecursiveTypeClass(Type genericSuperclass) {
        if (genericSuperclass instanceof ParameterizedType) {
            ParameterizedType type = (ParameterizedType) genericSuperclass;
            // Only the first argument is inspected, so Map<String, X> would yield String.
            Type Model = type.getActualTypeArguments()[0];
            if (Model instanceof ParameterizedType) {
                return getRecursiveTypeClass(Model);
            } else {
                return (Class) Model;
            }
        }
        return null;
    }


    /**
     * 请求成功
     */
    private void callBackSuccess(final Object obj, final String msg) {
        // Both callbacks receive the same object. If either one throws, the error is posted again
        // as a failure, so the outer callback can get onFailure after its own onSuccess failed.
        handler.post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                try {
                    Log.d("hello-ss", "handleResponse--IsSuccess55555");
                    if (callBack.getInnerRequestCallBack() != null) {
                        callBack.getInnerRequestCallBack().onSuccess(obj, msg);
                    }
                    callBack.onSuccess(obj, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackFailure("数据解析异常:" + e.getMessage());
                }
            }
        });
    }

    /**
     * 请求错误
     */
    private void callBackFailure(final String errMsg) {
        // The inner callback gets the message prefixed with the method name and "===", the outer
        // callback gets it unprefixed, and both get code 0.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (callBack.getInnerRequestCallBack() != null) {
                        callBack.getInnerRequestCallBack().onFailure(0, callBack.method + "===" + errMsg);
                    }
                    callBack.onFailure(0, errMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 请求错误
     */
    private void callBackFailure(final String errMsg, int needCode) {
        // The code goes to both callbacks, but only the outer callback's message has ",code=N"
        // appended.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (callBack.getInnerRequestCallBack() != null) {
                        callBack.getInnerRequestCallBack().onFailure(needCode, callBack.method + "===" + errMsg);
                    }
                    callBack.onFailure(needCode, errMsg + ",code=" + needCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
