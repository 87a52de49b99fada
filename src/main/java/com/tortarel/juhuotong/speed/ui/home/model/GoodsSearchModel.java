/*
 * A network model for the goods search page that sends three sign-related calls to the same
 * "/jht/webapi/inout.aspx" endpoint, naming the action "LoadSignSaleOut", "WaiverSign" or
 * "SignByAr". Each method packs its arguments into a one-element parameter list and posts it
 * through the shared NetHelper instance. It then relays the RequestCallBack result to the caller's
 * JHTAPICallback, so onSuccess or onFailed reaches the presenter. A null listener is tolerated:
 * the reply is simply dropped.
 */
package com.tortarel.juhuotong.speed.ui.home.model;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.jht.basemodule.old.base.JHTAPICallback;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseModel;
import com.tortarel.jht.basemodule.old.internet.okhttp.NetHelper;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.juhuotong.speed.ui.home.contract.GoodsSearchContract;
import com.tortarel.juhuotong.speed.ui.home.model.bean.SignSaleOutModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 货品搜索页
 */
public class GoodsSearchModel extends BaseModel implements GoodsSearchContract.IGoodsSearchModel {

    /**
     * Loads the sign-for-sale-out record for one in/out id and delivers it as a SignSaleOutModel.
     */
    @Override
    public void loadSignSaleOut(String ioId, JHTAPICallback listener) {
        // The raw ioId string is the only parameter, unlike the other two calls, which send a JSON
        // object.
        List<Object> params = new ArrayList<>();
        params.add(ioId);
        NetHelper.getInstance().post("/jht/webapi/inout.aspx", "LoadSignSaleOut", params, new RequestCallBack<SignSaleOutModel>(){

            @Override
            public void onSuccess(SignSaleOutModel model, String msg) {
                // A successful reply with a null model reaches neither onSuccess nor onFailed, so
                // the caller gets no callback at all in that case.
                if(model != null && listener != null){
                    listener.onSuccess(model,msg);
                }
            }

            @Override
            public void onFailure(int type, String msg) {
                if(listener != null){
                    listener.onFailed(type,msg);
                }
            }
        });
    }

    /**
     * Waives the customer's signature for the order and in/out pair; the success payload is passed
     * on untyped as Object.
     */
    @Override
    public void requestWaiverSign(String oId, String ioId, JHTAPICallback listener) {
        List<Object> params = new ArrayList<>();
        // Both ids go into one JSON object, and its string form becomes the single parameter; for
        // example oId "A" and ioId "B" give {"o_id":"A","io_id":"B"}.
        JSONObject body = new JSONObject();
        body.put("o_id", oId);
        body.put("io_id", ioId);
        params.add(body.toJSONString());
        NetHelper.getInstance().post("/jht/webapi/inout.aspx", "WaiverSign", params, new RequestCallBack<Object>(){
            @Override
            public void onSuccess(Object aBoolean, String msg) {
                if(listener != null){
                    listener.onSuccess(aBoolean,msg);
                }
            }

            @Override
            public void onFailure(int type, String msg) {
                if(listener != null){
                    listener.onFailed(type,msg);
                }
            }
        });

    }

    /**
     * Builds the same o_id/io_id body as requestWaiverSign but posts the "SignByAr" action, and
     * forwards the result in the same way.
     */
    @Override
    public void requestSignByAr(String oId, String ioId, JHTAPICallback listener) {
        List<Object> params = new ArrayList<>();
        JSONObject body = new JSONObject();
        body.put("o_id", oId);
        body.put("io_id", ioId);
        params.add(body.toJSONString());

        NetHelper.getInstance().post("/jht/webapi/inout.aspx", "SignByAr", params, new RequestCallBack<Object>(){
            @Override
            public void onSuccess(Object aBoolean, String msg) {
                if(listener != null){
                    listener.onSuccess(aBoolean,msg);
                }
            }

            @Override
            public void onFailure(int type, String msg) {
                if(listener != null){
                    listener.onFailed(type,msg);
                }
            }
        });
    }
}
