/*
 * Groups the view, presenter and model interfaces for a screen that lists and binds warehouses for
 * a shop. The presenter loads lists by shop_id and sends binds. The model reports bind results
 * through a JHTAPICallback. The view receives either a list, an empty result, a failure with code
 * and message, or one of two success calls.
 */
package com.tortarel.juhuotong.speed.warehouse.contract;

import com.tortarel.jht.basemodule.old.base.JHTAPICallback;
import com.tortarel.jht.basemodule.old.basemvp.baseinterface.IBaseModel;
import com.tortarel.jht.basemodule.old.basemvp.baseinterface.IBasePresenter;
import com.tortarel.jht.basemodule.old.basemvp.baseinterface.IBaseView;
import com.tortarel.jht.midappfeaturesmodule.model.response.WareHouseEntity;

import java.util.List;

public interface BindWareHouseContract {

    interface IBindWareHouseView extends IBaseView {
        void refreshListUI(List<WareHouseEntity> datas);
        void emptyData();
        void loadFail(String code, String message);
        void afterBindWareHouseSuccess();
        void bindSuccess();
    }

    interface IBindWareHousePresenter extends IBasePresenter<IBindWareHouseView> {
        void getBindWareHouseList(String shop_id);
        void afterBindWareHouseList(String shop_id);
        /**
         * The raw List parameter means the compiler does not check what element type callers pass.
         */
        void bindWareHouse(List wareHouseEntities);
    }

    interface IBindWareHouseModel extends IBaseModel {
        void bindWareHouse(List wareHouseEntities, JHTAPICallback callback);
    }



}
