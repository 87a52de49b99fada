/*
 * Implements the warehouse model contract by forwarding each request to WarehouseApi and relaying
 * the outcome to a JHTAPICallback, as onSuccess(data, "") or onFailed(code, message). The list
 * query is an RxJava stream observed on the Android main thread. The modify, add and
 * verification-code calls use OkHttp callbacks that deliver the raw string response. Every path
 * returns quietly when the callback is null, so a caller may start a request without listening for
 * the result.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response;

import com.tortarel.jht.basemodule.old.base.JHTAPICallback;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseModel;
import com.tortarel.jht.basemodule.utils.net.callback.OkHttpCallback;
import com.tortarel.jht.basemodule.utils.net.exception.ResponseException;
import com.tortarel.jht.basemodule.utils.net.request.OkHttpRequest;
import com.tortarel.jht.midappfeaturesmodule.contract.WareHouseContract;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.WarehouseApi;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

public class WareHouseModel  extends BaseModel implements WareHouseContract.IWareHouseModel{

    @Override
    public void requestWareHouseList(String uid,JHTAPICallback jhtapiCallback) {
        // observeOn moves both the success and error handlers to the Android main thread, so the
        // callback can touch views. The success handler passes the warehouse list with an empty
        // message.
        WarehouseApi.getWarehouses(uid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<WareHouseEntity>>() {
                    @Override
                    public void accept(List<WareHouseEntity> data) throws Throwable {
                        if (jhtapiCallback == null) {
                            return;
                        }
                        jhtapiCallback.onSuccess(data, "");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        if (jhtapiCallback == null) {
                            return;
                        }
                        // A ResponseException carries the server's code. Any other Throwable, such
                        // as a network failure, is reported with code 0 and its message.
                        if (throwable instanceof ResponseException) {
                            ResponseException re = (ResponseException) throwable;
                            jhtapiCallback.onFailed(re.getCode(), throwable.getMessage());
                        } else {
                            jhtapiCallback.onFailed(0, throwable.getMessage());
                        }
                    }
                });
    }

    @Override
    public void modifyWareHouse(WareHouseEntity wareHouseEntity, JHTAPICallback jhtapiCallback) {
        // Sends the edited entity and passes the raw response string straight to onSuccess without
        // parsing it.
        WarehouseApi.modifyMultipleWarehouse(wareHouseEntity, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int code, String response, int id) {
                if(jhtapiCallback!=null){
                    jhtapiCallback.onSuccess(response,"");
                }
            }
            @Override
            public void onError(int code, String errorMessage, int id, OkHttpRequest request) {
                // The base error handling runs first, and only after it does the caller's onFailed
                // receive the same code and message.
                super.onError(code, errorMessage, id, request);
                if(jhtapiCallback!=null){
                    jhtapiCallback.onFailed(code,errorMessage);
                }
            }
        });
    }

    @Override
    public void addWareHouse(WareHouseEntity wareHouseEntity, JHTAPICallback jhtapiCallback) {
        // Follows the same pattern as modifyWareHouse but opens a new warehouse from the entity;
        // the raw string response goes to onSuccess.
        WarehouseApi.openMultipleWarehouse(wareHouseEntity, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int code, String response, int id) {
                if(jhtapiCallback!=null){
                    jhtapiCallback.onSuccess(response,"");
                }
            }

            @Override
            public void onError(int code, String errorMessage, int id, OkHttpRequest request) {
                super.onError(code, errorMessage, id, request);
                if(jhtapiCallback!=null){
                    jhtapiCallback.onFailed(code,errorMessage);
                }
            }
        });
    }

    @Override
    public void getVerificationCode(String mobile,JHTAPICallback jhtapiCallback) {
        // Requests a code for the given mobile number. Success passes the raw response, and
        // failure calls super.onError before forwarding the code and message.
        WarehouseApi.getWmsMobileCode(mobile, new OkHttpCallback<String>() {
            @Override
            public void onResponse(int code, String response, int id) {
                if(jhtapiCallback!=null){
                    jhtapiCallback.onSuccess(response,"");
                }
            }
            @Override
            public void onError(int code, String errorMessage, int id, OkHttpRequest request) {
                super.onError(code, errorMessage, id, request);
                if(jhtapiCallback!=null){
                    jhtapiCallback.onFailed(code,errorMessage);
                }
            }
        });
    }
}
