/*
 * Sends a list of warehouse bindings to the server in one POST and passes the outcome to a
 * callback supplied by the caller. The network result arrives through NetHelper's RequestCallBack
 * and is forwarded as is: the response string and message on success, or the error code and
 * message on failure.
 */
package com.tortarel.juhuotong.speed.warehouse.model;

import com.tortarel.jht.basemodule.old.base.JHTAPICallback;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseModel;
import com.tortarel.jht.basemodule.old.internet.okhttp.NetHelper;
import com.tortarel.jht.basemodule.old.internet.okhttp.RequestCallBack;
import com.tortarel.juhuotong.speed.warehouse.contract.BindWareHouseContract;

import java.util.List;

public class BindWareHouseModel extends BaseModel implements BindWareHouseContract.IBindWareHouseModel {
    @Override
    public void bindWareHouse(List list, final JHTAPICallback jhtapiCallback) {
        // The list goes out as the body of the "BindMultipleWarehouse" action. A null callback is
        // allowed, and in that case the result is dropped.
        NetHelper.post("/Jht/WebApi/Warehouse.aspx#isAllowReturnValue=true", "BindMultipleWarehouse", list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String data, String msg) {
                if(jhtapiCallback != null){
                    jhtapiCallback.onSuccess(data,msg);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if(jhtapiCallback != null){
                    jhtapiCallback.onFailed(code,msg);
                }
            }
        });
    }
}
