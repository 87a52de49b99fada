/*
 * Binds the main page's MVP pieces together: the presenter is typed to its view and asks for data,
 * the model fetches menu data, and the view redraws through refreshUI.
 */
package com.tortarel.juhuotong.speed.ui.home.contract;

import com.tortarel.jht.basemodule.old.basemvp.baseinterface.IBaseModel;
import com.tortarel.jht.basemodule.old.basemvp.baseinterface.IBasePresenter;
import com.tortarel.jht.basemodule.old.basemvp.baseinterface.IBaseView;

public interface MainPageContract {

    interface IMainPagePresenter extends IBasePresenter<IMainPageView> {
        void requestData();
    }

    interface IMainPageView extends IBaseView {

        void refreshUI();

    }

    interface IMainPageModel extends IBaseModel {
        void requestMenuData();
    }

}
