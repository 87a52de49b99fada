/*
 * Presenter for the mine page view, bound to that view type through the base presenter and
 * exposing the mine data request hook.
 */
package com.tortarel.juhuotong.speed.ui.home.presenter;

import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.juhuotong.speed.ui.home.contract.MineContract;

public class MinePresenter extends BasePresenter<MineContract.IMineView>
        implements MineContract.IMinePresenter {


    @Override
    public void requestMineData() {

    }
}
