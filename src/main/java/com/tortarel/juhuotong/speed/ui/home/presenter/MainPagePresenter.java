/*
 * Presenter for the main page view, typed to its view interface through the shared base presenter
 * and exposing the data request hook.
 */
package com.tortarel.juhuotong.speed.ui.home.presenter;

import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.juhuotong.speed.ui.home.contract.MainPageContract;

public class MainPagePresenter extends BasePresenter<MainPageContract.IMainPageView>
        implements MainPageContract.IMainPagePresenter {





    @Override
    public void requestData() {
    }
}
