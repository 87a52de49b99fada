/*
 * Drives the bind-warehouse screen through three steps: loading the warehouses bound to a user,
 * sending a binding, and reloading the list after a binding to confirm it. List loads go through
 * WareHouseModel's callback API. The binding itself goes through WarehouseApi as an RxJava stream,
 * subscribed on a computation thread and observed on the Android main thread. A result reaches the
 * view only if isViewLifeRecycleAlive() holds when it arrives.
 */
package com.tortarel.juhuotong.speed.warehouse.presenter;

import com.alibaba.fastjson.JSONObject;
import com.tortarel.jht.basemodule.old.base.JHTAPICallback;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.midappfeaturesmodule.constant.WarehouseManager;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseModel;
import com.tortarel.jht.midappfeaturesmodule.netservice.config.WarehouseApi;
import com.tortarel.jht.midappfeaturesmodule.utils.Lists;
import com.tortarel.juhuotong.speed.warehouse.contract.BindWareHouseContract;
import com.tortarel.juhuotong.speed.warehouse.model.BindWareHouseModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

/**
 * 绑定仓库
 */
public class BindWarehousePresenter extends BasePresenter<BindWareHouseContract.IBindWareHouseView> implements BindWareHouseContract.IBindWareHousePresenter {
    private final BindWareHouseModel mBindWareHouseModel;
    private final WareHouseModel wareHouseModel;

    public BindWarehousePresenter() {
        mBindWareHouseModel = new BindWareHouseModel();
        wareHouseModel = new WareHouseModel();
    }


    /**
     * 获取绑定的仓库列表
     */
    @Override
    public void getBindWareHouseList(String uid) {
        wareHouseModel.requestWareHouseList(uid, new JHTAPICallback<List<WareHouseEntity>>(){
            @Override
            public void onSuccess(List<WareHouseEntity> list, String msg) {
                // A null or empty response shows the empty state. Otherwise the view gets the list
                // built by WarehouseManager.getCloneWareHouseList, not the response list itself.
                if (Lists.notEmpty(list)){
                    if (isViewLifeRecycleAlive()){
                        getView().refreshListUI(WarehouseManager.getCloneWareHouseList(list));
                    }
                } else {
                    if (isViewLifeRecycleAlive()){
                        getView().emptyData();
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (isViewLifeRecycleAlive()){
                    getView().loadFail("",msg);
                }
            }
        });
    }

    /**
     * 绑定仓库
     */
    @Override
    public void bindWareHouse(List bindWareHouseEntityList) {
        // Only the first element is sent, cast to JSONObject. The list must therefore hold at
        // least one element and that element must be a JSONObject, or this line throws before any
        // request is made.
        WarehouseApi.bindWareHouse((JSONObject) bindWareHouseEntityList.get(0))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(result -> {
                    if (isViewLifeRecycleAlive()){
                        getView().bindSuccess();
                    }
                }, error -> {
                    if (isViewLifeRecycleAlive()){
                        getView().loadFail("",error.getMessage());
                    }
                });

    }

    @Override
    public void afterBindWareHouseList(String uid) {
        wareHouseModel.requestWareHouseList(uid, new JHTAPICallback<List<WareHouseEntity>>() {
            @Override
            public void onSuccess(List<WareHouseEntity> list, String msg) {
                // An empty list is reported as empty data, since no warehouse is confirmed.
                if (Lists.notEmpty(list)){
                    if (isViewLifeRecycleAlive()){
                        getView().afterBindWareHouseSuccess();
                    }
                } else {
                    if (isViewLifeRecycleAlive()){
                        getView().emptyData();
                    }
                }

            }

            @Override
            public void onFailed(int code, String msg) {
                if (isViewLifeRecycleAlive()) {
                    // The "bind_get_fai" tag marks this failure as coming from the reload after
                    // binding, which lets the view tell it apart from the untagged failures of the
                    // other calls.
                    getView().loadFail("bind_get_fai",msg);
                }
            }
        });
    }
}
