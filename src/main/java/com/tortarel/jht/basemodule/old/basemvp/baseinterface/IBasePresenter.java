package com.tortarel.jht.basemodule.old.basemvp.baseinterface;

/**
 * The presenter side of an MVP screen: bound to its view from create to destroy.
 */
public interface IBasePresenter<V extends IBaseView> {

    void attachView(V view);

    void detachView();
}
