/*
 * Sends tracking events for gateway requests, keyed by the trace id and send time that the request
 * carries in its request_ts and request_h_sss headers. Event names and the cost bucketing come
 * from HttpLogUtil. Both methods catch any Exception, so a tracking failure does not reach the
 * caller.
 */
package com.tortarel.jht.basemodule.utils.net.utils;

import com.braletro.app.lib.statics.StaticsManager;
import com.tortarel.JustErp.lib.utils.datepicker.DateUtil;
import com.tortarel.jht.basemodule.constant.ApiUrlConstant;
import com.tortarel.jht.basemodule.old.internet.HttpLogUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * 新网关请求的打点：请求开始、业务错误，与旧接口的 HttpLogUtil 同样的事件
 */
public class NetPointEvent {

    public static void addRequestStartEvent(Request req, String url, String args) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("trace_id", headerOr(req, "request_ts", "暂无数据"));
            params.put("url", url);
            params.put("args", args);
            params.put("time", headerOr(req, "request_h_sss", ""));
            StaticsManager.Companion.sendEvent(HttpLogUtil.REQUEST_START, params, ApiUrlConstant.getWANG_GUAN_JHT_URL());
        } catch (Exception e) {
        }
    }

    public static void addRequestBieErrorEvent(Request req, String url, Object errorMsg) {
        try {
            String sendTime = headerOr(req, "request_h_sss", "");
            String nowTime = DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss SSS");
            // Cost is the span from the send-time header to now, both parsed with the pattern
            // above, so the header has to use that same pattern.
            long cost = DateUtil.subDateLong("yyyy-MM-dd HH:mm:ss SSS", sendTime, nowTime);
            Map<String, Object> params = new HashMap<>();
            params.put("trace_id", headerOr(req, "request_ts", "暂无数据"));
            params.put("url", url);
            params.put("cost", cost + "");
            params.put("cost_rang", HttpLogUtil.getCostRang(cost));
            params.put("time", nowTime);
            params.put("errorMsg", errorMsg);
            StaticsManager.Companion.sendEvent(HttpLogUtil.REQUEST_BIZ_ERROR, params, ApiUrlConstant.getWANG_GUAN_JHT_URL());
        } catch (Exception e) {
        }
    }

    /**
     * Request.header gives null when the header is absent, and the last value when it repeats.
     */
    private static String headerOr(Request req, String name, String defaultValue) {
        String value = req.header(name);
        return value == null ? defaultValue : value;
    }
}
