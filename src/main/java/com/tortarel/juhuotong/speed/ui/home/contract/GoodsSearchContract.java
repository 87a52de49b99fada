/*
 * Declares model-side operations on an outbound document identified by ioId, each returning its
 * outcome through a JHTAPICallback instead of a return value.
 */
package com.tortarel.juhuotong.speed.ui.home.contract;

import com.tortarel.jht.basemodule.old.base.JHTAPICallback;
import com.tortarel.jht.basemodule.old.basemvp.baseinterface.IBaseModel;

public interface GoodsSearchContract {

    interface IGoodsSearchModel extends IBaseModel {

        void requestSignByAr(String ioId, String ioVersion, JHTAPICallback callBack);

        void loadSignSaleOut(String ioId, JHTAPICallback callBack);

        void requestWaiverSign(String ioId, String ioVersion, JHTAPICallback callBack);

    }

}
