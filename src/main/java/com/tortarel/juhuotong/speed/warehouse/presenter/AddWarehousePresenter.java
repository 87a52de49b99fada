/*
 * Connects the add-warehouse screen to WareHouseModel for three requests: creating a warehouse,
 * editing one, and asking for a verification code for a phone number. Each method passes its input
 * to the model with an anonymous callback. When the response arrives, the callback checks that the
 * view is still alive and then calls the matching success or failure method on it. The one model
 * field is created with the presenter and shared by all three calls.
 */
package com.tortarel.juhuotong.speed.warehouse.presenter;

import com.tortarel.jht.basemodule.old.base.JHTAPICallback;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.midappfeaturesmodule.contract.WareHouseContract;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseModel;

public class AddWarehousePresenter extends BasePresenter<WareHouseContract.IAddWareHouseView> implements WareHouseContract.IAddWareHousePresenter  {
    private WareHouseModel mWareHouseModel = new WareHouseModel();

    @Override
    public void modifyWareHouse(WareHouseEntity warehouseEntity) {
        mWareHouseModel.modifyWareHouse(warehouseEntity, new JHTAPICallback(){
            @Override
            public void onSuccess(Object data, String msg) {
                // The isViewLifeRecycleAlive check stops a response that arrives after the view's
                // lifecycle has ended from reaching the view.
                if(isViewLifeRecycleAlive()){
                    getView().modifySuccess();
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if(isViewLifeRecycleAlive()){
                    getView().loadFail("",msg);
                }
            }
        });
    }

    @Override
    public void addWareHouse(WareHouseEntity warehouseEntity) {
        mWareHouseModel.addWareHouse(warehouseEntity, new JHTAPICallback(){
            @Override
            public void onSuccess(Object data, String msg) {
                if(isViewLifeRecycleAlive()){
                    getView().addSuccess();
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if(isViewLifeRecycleAlive()){
                    getView().loadFail("",msg);
                }
            }
        });
    }

    @Override
    public void getVerificationCode(String phone) {
        mWareHouseModel.getVerificationCode(phone, new JHTAPICallback(){
            @Override
            public void onSuccess(Object data, String msg) {
                if(isViewLifeRecycleAlive()){
                    getView().getVerificationCodeSuccess();
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if(isViewLifeRecycleAlive()){
                    getView().verificationFail(msg);
                }
            }
        });
    }
}
