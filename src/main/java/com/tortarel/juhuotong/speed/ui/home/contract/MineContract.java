/*
 * Groups the MVP interfaces for the personal page: the presenter, typed to its view, requests
 * data, the model fetches it, and the view is asked to refresh.
 */
package com.tortarel.juhuotong.speed.ui.home.contract;

import com.tortarel.jht.basemodule.old.basemvp.baseinterface.IBaseModel;
import com.tortarel.jht.basemodule.old.basemvp.baseinterface.IBasePresenter;
import com.tortarel.jht.basemodule.old.basemvp.baseinterface.IBaseView;

public interface MineContract {

    interface IMinePresenter extends IBasePresenter<IMineView> {
        void requestMineData();
    }

    interface IMineView extends IBaseView {

        void refreshUI();

    }

    interface IMineModel extends IBaseModel {
        void requestMineData();
    }

}
