/*
 * Static wrappers around NetHelper.post to the logistics handler endpoint. Each passes a method
 * name and relays success and failure unchanged to the caller's callback. getJhtLogistics sends no
 * parameters and expects a list of strings, while saveLogisticsHand sends three values and expects
 * a string back.
 */
package com.tortarel.juhuotong.speed.ui.home;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.jht.basemodule.old.internet.okhttp.NetHelper;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

public class RequestManager {

    /**
     * 物流选配置的数据
     */
    public static void getJhtLogistics(final RequestCallBack<ArrayList<String>> requestCallBack) {

        NetHelper.post("/jht/webapi/logisticshand.aspx", "GetJhtLogistics", new RequestCallBack<ArrayList<String>>() {
            @Override
            public void onSuccess(ArrayList<String> tList, String msg) {
                requestCallBack.onSuccess(tList, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                requestCallBack.onFailure(code, msg);
            }
        });
    }

    public static void saveLogisticsHand(String lcName, String lId, String type ,final RequestCallBack<String> requestCallBack) {

        // The three fields go into one JSON object whose serialized string is the only element of
        // the parameter list, so the server gets a single JSON argument rather than three separate
        // values.
        List<Object> list = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("lc_name", lcName);

        jsonObject.put("l_id", lId);

        jsonObject.put("type", type);

        list.add(jsonObject.toJSONString());

        // The result string is passed through as received; nothing is checked or parsed here.
        NetHelper.post("/jht/webapi/logisticshand.aspx", "SaveLogisticsHand", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String tList, String msg) {
                requestCallBack.onSuccess(tList, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                requestCallBack.onFailure(code, msg);
            }
        });
    }

}
