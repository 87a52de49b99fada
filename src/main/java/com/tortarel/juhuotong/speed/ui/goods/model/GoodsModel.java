/*
 * Goods model that adds nothing of its own and relies on BaseModel to meet
 * GoodsContract.IGoodsModel.
 */
package com.tortarel.juhuotong.speed.ui.goods.model;

import com.tortarel.jht.basemodule.old.basemvp.baseabstract.BaseModel;
import com.tortarel.juhuotong.speed.ui.goods.contract.GoodsContract;

public class GoodsModel extends BaseModel implements GoodsContract.IGoodsModel {
}
