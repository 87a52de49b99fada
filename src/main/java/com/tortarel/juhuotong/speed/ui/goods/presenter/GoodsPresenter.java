/*
 * A goods presenter with no members of its own; all behaviour comes from BasePresenter.
 */
package com.tortarel.juhuotong.speed.ui.goods.presenter;

import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BasePresenter;
import com.tortarel.juhuotong.speed.ui.goods.contract.GoodsContract;

public class GoodsPresenter extends BasePresenter<GoodsContract.IGoodsView> implements GoodsContract.IGoodsPresenter {
}
