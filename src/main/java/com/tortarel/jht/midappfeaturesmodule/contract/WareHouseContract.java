/*
 * Groups the MVP interfaces for the warehouse screens. A model issues list, add, modify and
 * verification-code requests and reports each result through a JHTAPICallback. Two presenter and
 * view pairs sit on top of it: one lists warehouses and the other adds or modifies a single
 * warehouse. Each presenter is tied to its own view type through the IBasePresenter generic
 * parameter, so a list presenter can only attach an IWareHouseView.
 */
package com.tortarel.jht.midappfeaturesmodule.contract;

import com.tortarel.jht.basemodule.old.base.JHTAPICallback;
import com.tortarel.jht.basemodule.old.basemvp.baseinterface.IBaseModel;
import com.tortarel.jht.basemodule.old.basemvp.baseinterface.IBasePresenter;
import com.tortarel.jht.basemodule.old.basemvp.baseinterface.IBaseView;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;

import java.util.List;

public interface WareHouseContract {

    interface IWareHouseModel extends IBaseModel{
        /**
         * isCompanyAll is a String here, while the list presenter takes a boolean, so a presenter
         * that forwards its flag must convert it to this string.
         */
        void requestWareHouseList(String isCompanyAll, JHTAPICallback callback);
        void addWareHouse(WareHouseEntity wareHouseEntity,JHTAPICallback callback);
        void getVerificationCode(String phone,JHTAPICallback callback);
        void modifyWareHouse(WareHouseEntity wareHouseEntity,JHTAPICallback callback);

    }

    interface IWareHousePresenter extends IBasePresenter<WareHouseContract.IWareHouseView> {
        void getWareHouseList(boolean isSelectMyWarehouse);
    }

    interface IWareHouseView extends IBaseView{
        void refreshWareHouseUI(List<WareHouseEntity> wareHouseEntityList);
        void loadFail(String uriTag,String errMsg);
        void emptyData();
    }

    interface IAddWareHousePresenter extends IBasePresenter<WareHouseContract.IAddWareHouseView> {
        void addWareHouse(WareHouseEntity wareHouseEntity);
        void getVerificationCode(String phone);
        void modifyWareHouse(WareHouseEntity wareHouseEntity);

    }

    interface IAddWareHouseView extends IBaseView{
        void addSuccess();
        void getVerificationCodeSuccess();
        void modifySuccess();
        void loadFail(String uriTag,String errMsg);
        void verificationFail(String msg);
    }
}
