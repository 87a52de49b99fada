/*
 * Reports request lifecycle events (start, end, business error, transport error) through
 * StaticsManager, each sent with the URL from ApiUrlConstant.getWANG_GUAN_JHT_URL(). Every method
 * reads two headers from the OkHttp request: "request_ts" as the trace id and "request_h_sss" as
 * the send time. The three finishing events compute the elapsed time from that send time to now,
 * both in the "yyyy-MM-dd HH:mm:ss SSS" pattern, and bucket it with getCostRang.
 * LoggingInterceptor calls addRequestStartEvent after adding its headers; the finishing events
 * need a request carrying the same headers for trace id and cost to match. Each method catches
 * every exception and drops it, so a logging failure never reaches the caller.
 */
package com.tortarel.jht.basemodule.old.internet;

import com.braletro.app.lib.statics.StaticsManager;
import com.tortarel.JustErp.lib.utils.datepicker.DateUtil;
import com.tortarel.jht.basemodule.constant.ApiUrlConstant;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class HttpLogUtil {

    /**
     * Event names, passed as the first argument to StaticsManager.Companion.sendEvent.
     */
    public static final String REQUEST_START = "request_start";
    public static final String REQUEST_END = "request_end";

    public static final String REQUEST_BIZ_ERROR = "request_biz_error";
    public static final String REQUEST_ERROR = "request_error";

    public static void addRequestStartEvent(Request req,String url, String method,String args) {
        try {
        String requestId = req.header("request_ts");
        // A missing trace header falls back to a fixed placeholder text; a missing send time
        // becomes an empty string.
        if (requestId == null) {
            requestId = "暂无数据";
        }
        String sendTime = req.header("request_h_sss");
        if (sendTime == null) {
            sendTime = "";
        }

        Map<String, Object> currentEventParamsMap = new HashMap<>();
        currentEventParamsMap.put("trace_id", requestId);
        currentEventParamsMap.put("url", url);
        currentEventParamsMap.put("method", method);
        // Args are left out only for the "Login" method. A null method throws here, and the catch
        // below drops the whole event.
        if(!method.equals("Login")){
            currentEventParamsMap.put("args", args);
        }
        currentEventParamsMap.put("time", sendTime);
        StaticsManager.Companion.sendEvent(REQUEST_START, currentEventParamsMap,
                ApiUrlConstant.getWANG_GUAN_JHT_URL());
        }catch (Exception e){

        }
    }

    public static void addRequestEndEvent(Request req,String url, String method,Object response){
        try {
            String requestId = req.header("request_ts");
            if (requestId == null) {
                requestId = "暂无数据";
            }
            String sendTime = req.header("request_h_sss");
            if (sendTime == null) {
                sendTime = "";
            }
            String nowTime = DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss SSS");
            // Both time strings use the same pattern, so the subtraction parses them alike; the
            // result feeds both "cost" and its bucket.
            long cost = DateUtil.subDateLong("yyyy-MM-dd HH:mm:ss SSS",sendTime, nowTime);
            Map<String, Object> currentEventParamsMap = new HashMap<>();
            currentEventParamsMap.put("trace_id", requestId);
            currentEventParamsMap.put("url", url);
            currentEventParamsMap.put("cost", cost+"");
            currentEventParamsMap.put("cost_rang", getCostRang(cost));
            currentEventParamsMap.put("method", method);
            currentEventParamsMap.put("time", nowTime);
            // Responses of "GetItemSkusNoStock" and "CustomerList" are omitted; every other method
            // puts the response object in as given.
            if(!method.equals("GetItemSkusNoStock") && !method.equals("CustomerList")) {
                currentEventParamsMap.put("response", response);
            }
            StaticsManager.Companion.sendEvent(REQUEST_END, currentEventParamsMap,
                    ApiUrlConstant.getWANG_GUAN_JHT_URL());
        }catch (Exception e){
        }
    }

    /**
     * Business-level failure: the same fields as the end event, with errorMsg in place of the
     * response, sent under REQUEST_BIZ_ERROR.
     */
    public static void addRequestBieErrorEvent(Request req,String url, String method, Object errorMsg){
        try {
            String requestId = req.header("request_ts");
            if (requestId == null) {
                requestId = "暂无数据";
            }
            String sendTime = req.header("request_h_sss");
            if (sendTime == null) {
                sendTime = "";
            }
            String nowTime = DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss SSS");
            long cost = DateUtil.subDateLong("yyyy-MM-dd HH:mm:ss SSS",sendTime, nowTime);
            Map<String, Object> currentEventParamsMap = new HashMap<>();
            currentEventParamsMap.put("trace_id", requestId);
            currentEventParamsMap.put("url", url);
            currentEventParamsMap.put("cost", cost+"");
            currentEventParamsMap.put("cost_rang", getCostRang(cost));
            currentEventParamsMap.put("method", method);
            currentEventParamsMap.put("time", nowTime);
            currentEventParamsMap.put("errorMsg", errorMsg);
            StaticsManager.Companion.sendEvent(REQUEST_BIZ_ERROR, currentEventParamsMap,
                    ApiUrlConstant.getWANG_GUAN_JHT_URL());
        }catch (Exception e){

        }
    }

    /**
     * Transport failure: the payload is identical to the business error, but it is sent under
     * REQUEST_ERROR.
     */
    public static void addRequestErrorEvent(Request req,String url, String method, Object errorMsg){
        try {
            String requestId = req.header("request_ts");
            if (requestId == null) {
                requestId = "暂无数据";
            }
            String sendTime = req.header("request_h_sss");
            if (sendTime == null) {
                sendTime = "";
            }

            String nowTime = DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss SSS");
            long cost = DateUtil.subDateLong("yyyy-MM-dd HH:mm:ss SSS",sendTime, nowTime);
            Map<String, Object> currentEventParamsMap = new HashMap<>();
            currentEventParamsMap.put("trace_id", requestId);
            currentEventParamsMap.put("url", url);
            currentEventParamsMap.put("cost", cost+"");
            currentEventParamsMap.put("cost_rang", getCostRang(cost));
            currentEventParamsMap.put("method", method);
            currentEventParamsMap.put("time", nowTime);
            currentEventParamsMap.put("errorMsg", errorMsg);
            StaticsManager.Companion.sendEvent(REQUEST_ERROR, currentEventParamsMap,
                    ApiUrlConstant.getWANG_GUAN_JHT_URL());
        }catch (Exception e){

        }
    }
    /**
     * Each bucket includes its lower bound and excludes its upper one. For example, 99 gives
     * "0-100", 100 gives "100-500", 5000 falls in the 5–10 s bucket, and anything from 10000 up
     * falls in the last. A negative cost lands in "0-100".
     */
    public static String getCostRang(long cost) {

        if (cost < 100) {
            return "0-100";
        } else if (cost >= 100 && cost < 500) {
            return "100-500";
        } else if (cost >= 500 && cost < 1000) {
            return "500-1000";
        } else if (cost >= 1000 && cost < 5000) {
            return "1-5秒";
        } else if (cost >= 5000 && cost < 10000) {
            return "5-10秒";
        } else {
            return "10秒以上";
        }
    }
}
