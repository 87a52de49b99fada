/*
 * Groups empty model, view and presenter interfaces; each only extends its base interface, and the
 * presenter is parameterized with this view interface.
 */
package com.tortarel.juhuotong.speed.ui.goods.contract;

import com.tortarel.jht.basemodule.old.basemvp.baseinterface.IBaseModel;
import com.tortarel.jht.basemodule.old.basemvp.baseinterface.IBasePresenter;
import com.tortarel.jht.basemodule.old.basemvp.baseinterface.IBaseView;

public class GoodsContract {
    public interface IGoodsModel extends IBaseModel {
    }

    public interface IGoodsView extends IBaseView {
    }

    public interface IGoodsPresenter extends IBasePresenter<IGoodsView> {
    }
}
