/*
 * Loads the current user's warehouse list for the warehouse screen. When the list is not empty, it
 * refreshes the view and sends a local broadcast so other receivers learn of the change. The user
 * id is read from UserInfoManager each time the method is called, and the isFromNewQurey flag
 * picks which broadcast action is sent.
 */
package com.tortarel.juhuotong.speed.warehouse.presenter;

import com.tortarel.jht.basemodule.constant.UserInfoManager;
import com.tortarel.jht.basemodule.old.base.JHTAPICallback;
import com.tortarel.jht.basemodule.old.base.LocalBroadcasts;
import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.jht.midappfeaturesmodule.contract.WareHouseContract;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseModel;
import com.tortarel.jht.midappfeaturesmodule.utils.Lists;

import java.util.List;

public class WarehousePresenter extends BasePresenter<WareHouseContract.IWareHouseView> implements WareHouseContract.IWareHousePresenter {
    private WareHouseModel mWareHouseModel = new WareHouseModel();

    @Override
    public void getWareHouseList(final boolean isFromNewQurey) {
        mWareHouseModel.requestWareHouseList(UserInfoManager.getUId() ,new JHTAPICallback<List<WareHouseEntity>>(){
            @Override
            public void onSuccess(List<WareHouseEntity> list, String msg) {
                if (Lists.notEmpty(list)){
                    if (isViewLifeRecycleAlive()){
                        getView().refreshWareHouseUI(list);
                        // true sends "action_change_warehouse" and false sends
                        // "action_change_warehouse_name". Either broadcast is sent only after the
                        // view is refreshed and only while the view is alive, so a late response
                        // sends nothing.
                        if(isFromNewQurey) {
                            LocalBroadcasts.sendLocalBroadcast("action_change_warehouse");
                        } else {
                            LocalBroadcasts.sendLocalBroadcast("action_change_warehouse_name");
                        }
                    }
                } else {
                    // A null or empty list shows the empty state and sends no broadcast at all.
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
}
