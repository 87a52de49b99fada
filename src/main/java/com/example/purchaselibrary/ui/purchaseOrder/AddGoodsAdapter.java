/*
 * Binds each product to a grid cell, showing its name, its sale price formatted as currency, its
 * i_id and a rounded low-quality picture loaded through the hosting activity.
 */
package com.example.purchaselibrary.ui.purchaseOrder;

import android.widget.ImageView;

import com.example.purchaselibrary.R;
import com.example.purchaselibrary.model.PurchaseProductModel;
import com.tortarel.JustErp.lib.logic.util.CurrencyUtil;
import com.tortarel.jht.basemodule.old.base.BaseActivity;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseQuickAdapter;
import com.tortarel.jht.basemodule.widget.rv.baserecyclerviewadapterhelper.BaseViewHolder;

/**
 * 商品adapter
 */
public class AddGoodsAdapter extends BaseQuickAdapter<PurchaseProductModel, BaseViewHolder> {

    public AddGoodsAdapter() {
        super(R.layout.item_add_goods);
    }

    @Override
    protected void convert(BaseViewHolder helper, PurchaseProductModel iIdModel) {
        helper.setText(R.id.tv_name, iIdModel.name);
        helper.setText(R.id.tv_price, CurrencyUtil.getCurrencyFormat(iIdModel.sale_price));
        helper.setText(R.id.tv_i_id, iIdModel.i_id);

        ImageView iv = helper.getView(R.id.iv_goods_i);
        // The adapter's context is cast to BaseActivity, so it works only inside an activity of
        // that type.
        BaseActivity activity = (BaseActivity) mContext;
        activity.gotoShowRoundImgActUrlLowQuality(iIdModel.pic, iv, 5);

    }
}
